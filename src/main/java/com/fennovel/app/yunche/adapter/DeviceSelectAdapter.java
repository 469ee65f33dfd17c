/*
 * Lists devices by imei, each with a RadioButton whose check comes from Device.isSelected(). A new
 * row is inflated on every getView call. A null list gives an empty adapter.
 */
package com.fennovel.app.yunche.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.List;

public class DeviceSelectAdapter extends BaseAdapter {
    private Context mContext;
    private List<Device> mDevices;
    private int mFlag =0;

    public DeviceSelectAdapter(List<Device> devices, Context context, int flag){
        mContext = context;
        mDevices = devices;
        mFlag = flag;
    }

    @Override
    public int getCount() {
        return mDevices == null?0:mDevices.size();
    }

    @Override
    public Object getItem(int position) {
        return mDevices == null?null:mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_device_select,null);
        RadioButton ibSelect = (RadioButton) itemView.findViewById(R.id.ibSelect);
        // The button takes no taps itself, so taps go to the list row. The check changes only when
        // the Device's selection changes and the rows are drawn again.
        ibSelect.setClickable(false);
        Device mDevice = mDevices.get(position);
        ibSelect.setChecked(mDevice.isSelected());
        TextView tvName = (TextView) itemView.findViewById(R.id.tvName);
        tvName.setText(mDevice.imei);

        return itemView;
    }

}
