package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one device row (device_list_item) of DeviceListAdapter. */
public class ChildHolder {
    View ll_car;
    ImageView icon;
    TextView tv_name, tv_time, tv_state, tv_imei, tv_distance, tv_device_Num;
    TextView tv_track, tv_history, tv_command, tv_more;
}
