package com.fennovel.app.views.dockexpandablelistView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.fennovel.app.views.dockexpandablelistView.controller.IDockingController;
import com.fennovel.app.views.dockexpandablelistView.controller.IDockingHeaderUpdateListener;

/**
 * An expandable list that pins the header of the group being scrolled through at its top. The
 * adapter (an IDockingController) says whether the header is hidden, pinned or pushed up by the
 * next group; the listener fills the header for that group.
 */
public class DockingExpandableListView extends ExpandableListView implements AbsListView.OnScrollListener {

    private View mDockingHeader;
    private IDockingHeaderUpdateListener mListener;
    private IDockingController mController;
    private OnScrollListener mOuterScrollListener;
    private int mDockingState = IDockingController.DOCKING_HEADER_HIDDEN;
    private int mHeaderTop;

    public DockingExpandableListView(Context context) {
        this(context, null);
    }

    public DockingExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnScrollListener(this);
    }

    public void setDockingHeader(View pHeader, IDockingHeaderUpdateListener pListener) {
        mDockingHeader = pHeader;
        mListener = pListener;
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        mController = adapter instanceof IDockingController ? (IDockingController) adapter : null;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOuterScrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (mDockingHeader != null) {
            measureChild(mDockingHeader, widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (mDockingHeader != null) {
            mDockingHeader.layout(0, 0, mDockingHeader.getMeasuredWidth(), mDockingHeader.getMeasuredHeight());
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDockingHeader != null && mDockingState != IDockingController.DOCKING_HEADER_HIDDEN) {
            canvas.save();
            canvas.translate(0, mHeaderTop);
            drawChild(canvas, mDockingHeader, getDrawingTime());
            canvas.restore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mOuterScrollListener != null) {
            mOuterScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (mDockingHeader == null || mController == null || visibleItemCount == 0) {
            return;
        }
        long vPacked = getExpandableListPosition(firstVisibleItem);
        int vGroup = getPackedPositionGroup(vPacked);
        int vChild = getPackedPositionChild(vPacked);
        if (vGroup < 0) {
            mDockingState = IDockingController.DOCKING_HEADER_HIDDEN;
            return;
        }
        mDockingState = mController.getDockingState(vGroup, vChild);
        mHeaderTop = 0;
        if (mDockingState != IDockingController.DOCKING_HEADER_HIDDEN) {
            if (mListener != null) {
                mListener.onUpdate(mDockingHeader, vGroup, isGroupExpanded(vGroup));
                mDockingHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                mDockingHeader.layout(0, 0, mDockingHeader.getMeasuredWidth(), mDockingHeader.getMeasuredHeight());
            }
            if (mDockingState == IDockingController.DOCKING_HEADER_DOCKING && getChildCount() > 1) {
                // The next group's row pushes the pinned header up.
                int vBottom = getChildAt(0).getBottom();
                mHeaderTop = Math.min(0, vBottom - mDockingHeader.getMeasuredHeight());
            }
        }
        invalidate();
    }
}
