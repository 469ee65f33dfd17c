package com.fennovel.app.views.swipbacklayout;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps an activity's content: a drag that starts at a tracked edge moves the content with the
 * finger; let go past the threshold, the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {
    public static final int EDGE_LEFT = 1;
    public static final int EDGE_RIGHT = 2;
    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;
    private static final float SCROLL_THRESHOLD = 0.3f;

    private Activity mActivity;
    private boolean mEnable = true;
    private int mEdgeFlags = EDGE_LEFT;
    private final int mEdgeSize;
    private final List<SwipeListener> mListeners = new ArrayList<>();
    private int mTrackingEdge;
    private float mDownX;
    private boolean mOverThreshold;

    public interface SwipeListener {
        void onScrollStateChange(int state, float scrollPercent);

        void onEdgeTouch(int edgeFlag);

        void onScrollOverThreshold();
    }

    public SwipeBackLayout(Context context) {
        super(context);
        mEdgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public void attachToActivity(Activity pActivity, View pContent) {
        mActivity = pActivity;
        addView(pContent);
    }

    public void setEnableGesture(boolean pEnable) {
        mEnable = pEnable;
    }

    public void setEdgeTrackingEnabled(int pEdgeFlags) {
        mEdgeFlags = pEdgeFlags;
    }

    public void addSwipeListener(SwipeListener pListener) {
        mListeners.add(pListener);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mEnable && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mTrackingEdge = edgeAt(ev.getX());
            mDownX = ev.getX();
            mOverThreshold = false;
            if (mTrackingEdge != 0) {
                for (SwipeListener vListener : mListeners) {
                    vListener.onEdgeTouch(mTrackingEdge);
                }
            }
        }
        return mEnable && mTrackingEdge != 0 && ev.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mEnable || mTrackingEdge == 0 || getChildCount() == 0) {
            return super.onTouchEvent(ev);
        }
        View vContent = getChildAt(0);
        float vDx = ev.getX() - mDownX;
        float vOffset = mTrackingEdge == EDGE_LEFT ? Math.max(0, vDx) : Math.min(0, vDx);
        float vPercent = getWidth() == 0 ? 0 : Math.abs(vOffset) / getWidth();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                vContent.setTranslationX(vOffset);
                notifyScroll(STATE_DRAGGING, vPercent);
                if (!mOverThreshold && vPercent >= SCROLL_THRESHOLD) {
                    mOverThreshold = true;
                    for (SwipeListener vListener : mListeners) {
                        vListener.onScrollOverThreshold();
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTrackingEdge = 0;
                if (vPercent >= SCROLL_THRESHOLD && mActivity != null) {
                    notifyScroll(STATE_IDLE, 1f);
                    mActivity.finish();
                } else {
                    vContent.setTranslationX(0);
                    notifyScroll(STATE_IDLE, 0f);
                }
                return true;
            default:
                return true;
        }
    }

    private int edgeAt(float pX) {
        if ((mEdgeFlags & EDGE_LEFT) != 0 && pX <= mEdgeSize) {
            return EDGE_LEFT;
        }
        if ((mEdgeFlags & EDGE_RIGHT) != 0 && pX >= getWidth() - mEdgeSize) {
            return EDGE_RIGHT;
        }
        return 0;
    }

    private void notifyScroll(int pState, float pPercent) {
        for (SwipeListener vListener : mListeners) {
            vListener.onScrollStateChange(pState, pPercent);
        }
    }
}
