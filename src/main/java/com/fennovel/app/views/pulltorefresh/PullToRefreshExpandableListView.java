package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

import com.fennovel.app.views.dockexpandablelistView.view.DockingExpandableListView;

/** Pull-to-refresh around an expandable list whose group header docks at the top. */
public class PullToRefreshExpandableListView extends PullToRefreshAdapterViewBase<DockingExpandableListView> {

    public PullToRefreshExpandableListView(Context context) {
        this(context, null);
    }

    public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected DockingExpandableListView createRefreshableView(Context context, AttributeSet attrs) {
        return new DockingExpandableListView(context, attrs);
    }
}
