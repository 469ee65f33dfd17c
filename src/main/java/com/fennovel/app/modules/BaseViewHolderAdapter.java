package com.fennovel.app.modules;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.LanguageUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over a list of T whose rows keep a view holder H: a subclass inflates a row
 * (createItemView), looks its views up once (createAndBindViewHolder) and fills them for each
 * item (bindDataToView).
 */
public abstract class BaseViewHolderAdapter<T, H> extends BaseAdapter {

    protected Context mCtx;
    protected LanguageUtil mLanguageUtil;
    protected List<T> mDatas = new ArrayList<T>();
    /** Row icons a subclass loads in the background; needGetWebData asks for a reload. */
    protected List<Bitmap> mBitmaps = new ArrayList<Bitmap>();
    protected boolean needGetWebData = true;

    public BaseViewHolderAdapter(Context ctx, ImageHelper imgloader) {
        mCtx = ctx;
        mLanguageUtil = LanguageUtil.getInstance();
    }

    public abstract View createItemView(LayoutInflater inflater, int position);

    public abstract H createAndBindViewHolder(View view, int position);

    public abstract void bindDataToView(H holder, T data, int position);

    /** Replaces the rows with a copy of pList; their icons are loaded again. */
    public void setData(List<T> pList) {
        needGetWebData = true;
        mDatas = new ArrayList<T>();
        if (pList != null) {
            mDatas.addAll(pList);
        }
        notifyDataSetChanged();
    }

    /** Appends pList after the rows already shown; the icons are loaded again. */
    public void addData(List<T> pList) {
        needGetWebData = true;
        if (mDatas == null) {
            mDatas = new ArrayList<T>();
        }
        if (pList != null) {
            mDatas.addAll(pList);
        }
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mDatas;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        H vHolder;
        if (convertView == null) {
            convertView = createItemView(LayoutInflater.from(mCtx), position);
            vHolder = createAndBindViewHolder(convertView, position);
            convertView.setTag(vHolder);
        } else {
            vHolder = (H) convertView.getTag();
        }
        bindDataToView(vHolder, getItem(position), position);
        return convertView;
    }
}
