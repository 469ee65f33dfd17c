/*
 * Fallback helper whose color, drawable and destroy overrides are all empty, so calling them
 * leaves the status bar unchanged.
 */
package com.fennovel.app.utils.statusbar;

import android.app.Activity;
import android.graphics.drawable.Drawable;

class StatusBarHelperImplBase extends StatusBarHelperImpl {

    public StatusBarHelperImplBase(Activity activity) {
        super(activity);
    }

    @Override
    protected void setColor(int color) {

    }

    @Override
    protected void setDrawable(Drawable drawable) {

    }

    @Override
    protected void destroy() {

    }
}
