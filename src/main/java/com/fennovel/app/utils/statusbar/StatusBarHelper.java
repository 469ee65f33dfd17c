package com.fennovel.app.utils.statusbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;

/**
 * Paints the status bar. The levels choose how: for Android 4.4 (level19) and for 5.0 and later
 * (level21) LEVEL_NONE leaves it to the system, LEVEL_NORMAL colours it, LEVEL_21_NORMAL_FULL also
 * lays the content out under it.
 */
public class StatusBarHelper {
    public static final int LEVEL_NONE = 0;
    public static final int LEVEL_NORMAL = 1;
    public static final int LEVEL_21_NORMAL_FULL = 2;

    private final StatusBarHelperImpl mImpl;

    public StatusBarHelper(Activity activity, int level19, int level21) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && level21 == LEVEL_21_NORMAL_FULL) {
            mImpl = new StatusBarHelperImpl21NormalFull(activity);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && level21 == LEVEL_NORMAL) {
            mImpl = new StatusBarHelperImpl21Normal(activity);
        } else {
            mImpl = new StatusBarHelperImplBase(activity);
        }
    }

    public void setColor(int color) {
        mImpl.setColor(color);
    }

    public void setDrawable(Drawable drawable) {
        mImpl.setDrawable(drawable);
    }

    public void destroy() {
        mImpl.destroy();
    }
}
