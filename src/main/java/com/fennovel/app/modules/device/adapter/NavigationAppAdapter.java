package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.modules.BaseViewHolderAdapter;

/**
 * The navigation apps installed on the phone, each with its icon and name.
 */
public class NavigationAppAdapter extends BaseViewHolderAdapter<MapAppBean, NavigationAppAdapter.ViewHolder> {

    public NavigationAppAdapter(Context ctx) {
        super(ctx, null);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        return inflater.inflate(R.layout.device_navigation_map_app_item, null);
    }

    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vHolder = new ViewHolder();
        vHolder.icon = (ImageView) view.findViewById(R.id.map_app_icon);
        vHolder.name = (TextView) view.findViewById(R.id.map_app_name);
        return vHolder;
    }

    @Override
    public void bindDataToView(ViewHolder holder, MapAppBean data, int position) {
        holder.icon.setImageResource(data.drawable);
        holder.name.setText(data.name);
    }

    class ViewHolder {
        ImageView icon;
        TextView name;
    }
}
