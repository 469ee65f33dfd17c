package com.fennovel.app.views.wheelview.adapters;

import android.view.View;
import android.view.ViewGroup;

/**
 * What a {@link com.fennovel.app.views.wheelview.views.WheelView} shows: a count of items and a
 * view for each.
 */
public interface WheelViewAdapter {

	int getItemsCount();

	View getItem(int index, View convertView, ViewGroup parent);
}
