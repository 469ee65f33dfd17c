package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A day's photo grid inside a row of the media list: it takes the full height of its pictures
 * rather than scrolling on its own.
 */
public class PhotographView extends GridView {
    public PhotographView(Context context) {
        super(context);
    }

    public PhotographView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
