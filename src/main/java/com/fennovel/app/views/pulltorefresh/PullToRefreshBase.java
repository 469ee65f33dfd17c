package com.fennovel.app.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Wraps a scrolling view (getRefreshableView) with a header above and a footer below. Pulling down
 * at the top, or up at the bottom, past a threshold and letting go starts a refresh: the header or
 * footer shows "refreshing" and the listener is told, until onRefreshComplete. setRefreshing and
 * setAutoPullUpLoading only show that state; the caller loads by itself.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean allowsStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean allowsEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T mRefreshableView;
    private final TextView mHeader, mFooter;
    private final int mTouchSlop;
    private Mode mMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;
    private boolean mRefreshing, mHeaderShown, mFooterShown;
    private float mDownY;
    /** +1 while pulling from the start, -1 from the end, 0 when not pulling. */
    private int mPulling;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = makeLabel(context);
        mFooter = makeLabel(context);
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableView.setId(android.R.id.list);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        addView(mFooter, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static TextView makeLabel(Context context) {
        TextView vLabel = new TextView(context);
        vLabel.setGravity(Gravity.CENTER);
        int vPad = (int) (12 * context.getResources().getDisplayMetrics().density);
        vLabel.setPadding(0, vPad, 0, vPad);
        vLabel.setVisibility(View.GONE);
        return vLabel;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    protected abstract boolean isReadyForPullStart();

    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    public void setMode(Mode pMode) {
        mMode = pMode;
    }

    public Mode getMode() {
        return mMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> pListener) {
        mOnRefreshListener = pListener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> pListener) {
        mOnRefreshListener2 = pListener;
        mOnRefreshListener = null;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public boolean isHeaderShown() {
        return mHeaderShown;
    }

    public boolean isFooterShown() {
        return mFooterShown;
    }

    /** Shows the header refreshing, as if pulled down; the listener is not called. */
    public void setRefreshing() {
        showRefreshing(true);
    }

    /** Shows (true) or clears (false) the footer loading, as if pulled up; the listener is not called. */
    public void setAutoPullUpLoading(boolean pLoading) {
        if (pLoading) {
            showRefreshing(false);
        } else {
            onRefreshComplete();
        }
    }

    public void onRefreshComplete() {
        mRefreshing = false;
        mHeaderShown = false;
        mFooterShown = false;
        mHeader.setVisibility(View.GONE);
        mFooter.setVisibility(View.GONE);
    }

    private void showRefreshing(boolean pFromStart) {
        mRefreshing = true;
        mHeaderShown = pFromStart;
        mFooterShown = !pFromStart;
        TextView vLabel = pFromStart ? mHeader : mFooter;
        vLabel.setText(R.string.pull_to_refresh_refreshing);
        vLabel.setVisibility(View.VISIBLE);
    }

    private void startRefresh(boolean pFromStart) {
        showRefreshing(pFromStart);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (pFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mRefreshing) {
            return false;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                float vDy = ev.getY() - mDownY;
                if (vDy > mTouchSlop && mMode.allowsStart() && isReadyForPullStart()) {
                    mPulling = 1;
                } else if (-vDy > mTouchSlop && mMode.allowsEnd() && isReadyForPullEnd()) {
                    mPulling = -1;
                }
                return mPulling != 0;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mPulling == 0) {
            return super.onTouchEvent(event);
        }
        TextView vLabel = mPulling > 0 ? mHeader : mFooter;
        boolean vFar = (event.getY() - mDownY) * mPulling > getHeight() / 6f;
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                vLabel.setVisibility(View.VISIBLE);
                vLabel.setText(vFar ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
                return true;
            case MotionEvent.ACTION_UP:
                boolean vFromStart = mPulling > 0;
                mPulling = 0;
                if (vFar) {
                    startRefresh(vFromStart);
                } else {
                    vLabel.setVisibility(View.GONE);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = 0;
                vLabel.setVisibility(View.GONE);
                return true;
            default:
                return true;
        }
    }
}
