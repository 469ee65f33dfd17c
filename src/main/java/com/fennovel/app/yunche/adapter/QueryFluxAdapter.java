/*
 * Lists devices through BaseViewHolderAdapter, showing each device's name and its SIM number.
 * createItemView inflates the row and createAndBindViewHolder caches its views in a ViewHolder.
 * bindDataToView fills them for one Device.
 */
package com.fennovel.app.yunche.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.modules.BaseViewHolderAdapter;

public class QueryFluxAdapter extends BaseViewHolderAdapter<Device, QueryFluxAdapter.ViewHolder> {

    public QueryFluxAdapter(Context ctx, ImageHelper imgloader) {
        super(ctx, imgloader);
    }

    @Override
    public View createItemView(LayoutInflater inflater, int position) {
        View vInflate = inflater.inflate(R.layout.item_query_flux, null);
        return vInflate;
    }

    /**
     * The three views are looked up once here and reused by bindDataToView through the holder.
     */
    @Override
    public ViewHolder createAndBindViewHolder(View view, int position) {
        ViewHolder vHolder = new ViewHolder();
        vHolder.tvName = (TextView) view
                .findViewById(R.id.tvName);
        vHolder.tvImei = (TextView) view
                .findViewById(R.id.tvImei);
        vHolder.ivRight = (ImageView) view
                .findViewById(R.id.ivRight);
        return vHolder;
    }

    @SuppressLint("NewApi")
	@Override
    public void bindDataToView(ViewHolder holder, Device device,
                               int position) {
        // The name is set with no null check, and setText accepts a null value.
        holder.tvName.setText(device.deviceName);

        // The SIM number and arrow appear only for a non-null, non-empty sim. Otherwise the
        // arrow is hidden and tvImei is cleared.
        if (device.sim!=null&&!"".equals(device.sim)){
            holder.tvImei.setText(device.sim);
            holder.ivRight.setVisibility(View.VISIBLE);
        }else {
            // Clearing the text and hiding the arrow here means a row never shows the SIM number
            // of another device.
            holder.tvImei.setText("");
            holder.ivRight.setVisibility(View.GONE);
        }
    }
    /**
     * Holds the row's name, SIM text and arrow views.
     */
    class ViewHolder {
        TextView tvName, tvImei;
        ImageView ivRight;
    }
}
