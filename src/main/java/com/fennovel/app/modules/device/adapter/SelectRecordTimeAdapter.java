package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fennovel.app.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The recording lengths on the record screen's wheel: the current one in the large text size, the
 * others small. getTestViews gives the rows made so far, so the screen can resize them as the wheel
 * turns; the rows carry no unit of their own (getType is empty), the names already hold it.
 */
public class SelectRecordTimeAdapter implements WheelViewAdapter {
    private final Context mContext;
    private final List<String> mList;
    private final int mCurrentItem;
    private final int mMaxSize;
    private final int mMinSize;
    private final ArrayList<View> mTextViews = new ArrayList<>();

    public SelectRecordTimeAdapter(Context context, List<String> list, int currentItem, int maxSize, int minSize) {
        mContext = context;
        mList = list;
        mCurrentItem = currentItem;
        mMaxSize = maxSize;
        mMinSize = minSize;
    }

    @Override
    public int getItemsCount() {
        return mList.size();
    }

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView vText = new TextView(mContext);
        vText.setGravity(Gravity.CENTER);
        vText.setText(getItemText(index) + getType());
        vText.setTextSize(index == mCurrentItem ? mMaxSize : mMinSize);
        mTextViews.add(vText);
        return vText;
    }

    public CharSequence getItemText(int index) {
        return mList.get(index);
    }

    public ArrayList<View> getTestViews() {
        return mTextViews;
    }

    public String getType() {
        return "";
    }
}
