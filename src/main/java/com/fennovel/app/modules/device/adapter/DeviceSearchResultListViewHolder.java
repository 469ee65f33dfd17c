package com.fennovel.app.modules.device.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one row (device_searchlist_item) of DeviceSearchResultListViewAdapter. */
public class DeviceSearchResultListViewHolder {
    View ll_car;
    ImageView icon;
    TextView tv_name, tv_time, tv_account, tv_state, tv_imei, tv_distance;
    TextView tv_track, tv_history, tv_command, tv_more;
}
