/*
 * Lists bound devices with their vehicle name and imei. The unbind image on each row reports taps
 * to the UnbindDeviceActicity.MyOnItemClick listener given to the constructor, passing the row's
 * position. The listener then works out which Device to act on from that position in the same
 * list. A null list gives no rows.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.yunche.activity.UnbindDeviceActicity;

import java.util.List;

public class UnbindDeviceAdapter extends BaseAdapter {
    private Context mContext;
    private List<Device> mDevice;
    UnbindDeviceActicity.MyOnItemClick myOnItemClick;

    public UnbindDeviceAdapter(List<Device> devices, Context context, UnbindDeviceActicity.MyOnItemClick theListener){
        mContext = context;
        mDevice = devices;
        myOnItemClick = theListener;
    }

    @Override
    public int getCount() {
        return mDevice == null?0:mDevice.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevice == null?null:mDevice.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Each call inflates a new row, so every row gets its own click listener for its own
        // position.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_unbind_device,null);
        TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
        ImageView tvUnbind = (ImageView) itemView.findViewById(R.id.tvUnbind);
        TextView tvImei =  (TextView) itemView.findViewById(R.id.tvImei);

        Device mDevice1=mDevice.get(position);

        tvName.setText(mDevice1.vehicleName);
        tvImei.setText(mDevice1.imei);
        // The captured position, not the Device, goes to the callback, so it is only valid against
        // the list this adapter holds.
        tvUnbind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null listener makes the tap do nothing.
                if (myOnItemClick!=null){
                    myOnItemClick.onClick(position);
                }
            }
        });
        return itemView;
    }

}
