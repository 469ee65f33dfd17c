package com.fennovel.app.modules.misc.ui;

import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

/** The views of one group row of misc_ui_devicegroup_bomb_parent_item. */
public class GroupHolder {
	ImageView mGtoupAddImg;
	TextView groupName;
	TextView mTotal;
	ProgressBar progressBar;
}
