package com.fennovel.app.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * Android 5.0 and later: the window paints the status bar in the given colour.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarHelperImpl21Normal extends StatusBarHelperImpl {

    public StatusBarHelperImpl21Normal(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        mActivity.getWindow().setStatusBarColor(color);
    }

    @Override
    protected void setDrawable(Drawable drawable) {
        if (drawable instanceof ColorDrawable) {
            setColor(((ColorDrawable) drawable).getColor());
        }
    }

    @Override
    protected void destroy() {
    }

    /**
     * Keeps the screen's own content below the status bar when the window lays out under it.
     */
    protected void setActivityRootLayoutFitSystemWindowsInternal() {
        ViewGroup vContent = (ViewGroup) mActivity.findViewById(android.R.id.content);
        View vRoot = vContent == null ? null : vContent.getChildAt(0);
        if (vRoot != null) {
            vRoot.setFitsSystemWindows(true);
        }
    }
}
