package com.fennovel.app.modules.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;

import java.util.List;

/**
 * The home page's vehicle picker: one row a device, showing its vehicle name, or its IMEI when it
 * has none. Row positions are the indexes of the list given.
 */
public class HomeAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<Device> mDevices;

    public HomeAdapter(Context pContext, List<Device> pDevices) {
        mContext = pContext;
        mDevices = pDevices;
    }

    @Override
    public int getCount() {
        return mDevices == null ? 0 : mDevices.size();
    }

    @Override
    public Device getItem(int position) {
        return mDevices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_device, parent, false);
        }
        Device vDevice = getItem(position);
        String vName = TextUtils.isEmpty(vDevice.vehicleName) ? vDevice.imei : vDevice.vehicleName;
        ((TextView) convertView.findViewById(R.id.item_home_device_name)).setText(vName);
        return convertView;
    }
}
