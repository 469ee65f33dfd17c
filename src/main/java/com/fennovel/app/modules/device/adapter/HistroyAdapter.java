package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The search history, newest first: the list it is given is kept oldest first, so row 0 shows
 * the last entry.
 */
public class HistroyAdapter extends BaseAdapter {

    private final Context mContext;
    private List<String> mList = new ArrayList<String>();

    public HistroyAdapter(Context pContext) {
        mContext = pContext;
    }

    public void setData(List<String> pList) {
        mList = pList;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public String getItem(int position) {
        return mList.get(mList.size() - 1 - position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.device_search_history_item, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.device_search_history_text)).setText(getItem(position));
        return convertView;
    }
}
