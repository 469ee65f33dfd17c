package com.fennovel.app.modules.misc.ui;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/** The views of one device row of device_route_added_item. */
public class ChildHolder {
	ImageView childIcon;
	TextView childName;
	TextView childImei;
	CheckBox childSelect;
}
