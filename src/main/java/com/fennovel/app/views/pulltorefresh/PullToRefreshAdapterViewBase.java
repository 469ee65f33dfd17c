package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

/**
 * Pull-to-refresh around a list: ready to pull from the start when its first row is fully shown,
 * from the end when its last row is.
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener pListener) {
        getRefreshableView().setOnItemClickListener(pListener);
    }

    @Override
    protected boolean isReadyForPullStart() {
        T vList = getRefreshableView();
        if (vList.getCount() == 0 || vList.getChildCount() == 0) {
            return true;
        }
        View vFirst = vList.getChildAt(0);
        return vList.getFirstVisiblePosition() == 0 && vFirst.getTop() >= vList.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullEnd() {
        T vList = getRefreshableView();
        if (vList.getCount() == 0 || vList.getChildCount() == 0) {
            return true;
        }
        View vLast = vList.getChildAt(vList.getChildCount() - 1);
        return vList.getLastVisiblePosition() == vList.getCount() - 1
                && vLast.getBottom() <= vList.getHeight() - vList.getPaddingBottom();
    }
}
