package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * One month's day grid, seven columns, inside a row of the calendar list: it takes the full height
 * of its days rather than scrolling on its own.
 */
public class DeviceCalendarView extends GridView {
    public DeviceCalendarView(Context context) {
        super(context);
        setNumColumns(7);
    }

    public DeviceCalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(7);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
