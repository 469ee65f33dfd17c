package com.fennovel.app.utils.statusbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

/**
 * One way of painting the status bar; StatusBarHelper picks the one for the system and level.
 */
abstract class StatusBarHelperImpl {
    protected final Activity mActivity;

    StatusBarHelperImpl(Activity activity) {
        mActivity = activity;
    }

    protected abstract void setColor(int color);

    protected abstract void setDrawable(Drawable drawable);

    protected abstract void destroy();
}
