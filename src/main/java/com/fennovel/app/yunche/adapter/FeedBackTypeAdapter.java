/*
 * Lists FeedBackType entries, one TextView per row showing getName(). A new row is inflated on
 * every call and convertView is ignored. A null list yields no rows, so getView is never asked for
 * one.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.yunche.entity.FeedBackType;

import java.util.List;

public class FeedBackTypeAdapter extends BaseAdapter {
    private Context mContext;
    private List<FeedBackType> mFeedBackType;
    private int mFlag =0;

    public FeedBackTypeAdapter(List<FeedBackType> feedbacktype,Context context,int flag){
        mContext = context;
        mFeedBackType = feedbacktype;
        mFlag = flag;
    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps getView and getItem from being called on it.
        return mFeedBackType == null?0:mFeedBackType.size();
    }

    @Override
    public Object getItem(int position) {
        return mFeedBackType == null?null:mFeedBackType.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_feed_back_type,null);
        TextView tvType = (TextView) itemView.findViewById(R.id.tvType);
        tvType.setText(mFeedBackType.get(position).getName());

        return itemView;
    }

}
