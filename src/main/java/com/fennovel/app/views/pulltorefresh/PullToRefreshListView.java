package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/** Pull-to-refresh around a ListView. */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView vList = new ListView(context, attrs);
        // The list's first row is the pull header's: the screens count their item clicks from 1.
        vList.addHeaderView(new View(context), null, false);
        return vList;
    }

    public void setAdapter(ListAdapter pAdapter) {
        getRefreshableView().setAdapter(pAdapter);
    }

    public void setSelection(int pPosition) {
        getRefreshableView().setSelection(pPosition);
    }
}
