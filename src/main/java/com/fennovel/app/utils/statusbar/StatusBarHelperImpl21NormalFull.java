/*
 * Full-screen variant of the Lollipop status bar helper: before it colors the bar, it lets the
 * window content lay out behind the status bar and makes the root layout fit system windows.
 */
package com.fennovel.app.utils.statusbar;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.View;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class StatusBarHelperImpl21NormalFull extends StatusBarHelperImpl21Normal {

    public StatusBarHelperImpl21NormalFull(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {
        // These flags are set and the root layout adjusted before the parent applies the color.
        this.mActivity.getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        );
        setActivityRootLayoutFitSystemWindowsInternal();
        super.setColor(color);
    }

}
