package com.fennovel.app.views.swipbacklayout;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

/**
 * An activity whose content sits in a SwipeBackLayout, so that a drag from the edge closes it.
 */
public class SwipeBackActivity extends AppCompatActivity {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        ViewGroup vDecor = (ViewGroup) getWindow().getDecorView();
        View vContent = vDecor.getChildAt(0);
        vDecor.removeView(vContent);
        mSwipeBackLayout.attachToActivity(this, vContent);
        vDecor.addView(mSwipeBackLayout);
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    public void setSwipeBackEnable(boolean pEnable) {
        mSwipeBackLayout.setEnableGesture(pEnable);
    }
}
