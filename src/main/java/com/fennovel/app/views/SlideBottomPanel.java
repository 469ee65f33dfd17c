package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A panel at the bottom of a map. Its first child is the title strip, the other children the
 * panel body. The title shows alone (showPanelTitle), with the body below it (displayPanel), or not
 * at all (hidePanelTitle); listeners hear each change.
 */
public class SlideBottomPanel extends LinearLayout {

    public interface OnSilideBottomPanelListener {
        void onSilideBottomPanel(boolean isPanelShow);
    }

    public interface OnSlideBottomPanelTitleListiner {
        void onSlidBottomPanelTitleShow(int titleHeight);

        void onSlidBottomPanelTitleHide();
    }

    private boolean mPanelShowing;
    private boolean mTitleShowing = true;
    private OnSilideBottomPanelListener mPanelListener;
    private OnSlideBottomPanelTitleListiner mTitleListener;

    public SlideBottomPanel(Context context) {
        this(context, null);
    }

    public SlideBottomPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setBodyVisibility(View.GONE);
    }

    public void setOnSilideBottomPanelListener(OnSilideBottomPanelListener pListener) {
        mPanelListener = pListener;
    }

    public void setOnSlideBottomPanelTitleListiner(OnSlideBottomPanelTitleListiner pListener) {
        mTitleListener = pListener;
    }

    public void displayPanel() {
        if (!mTitleShowing) {
            showPanelTitle();
        }
        setBodyVisibility(View.VISIBLE);
        mPanelShowing = true;
        if (mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(true);
        }
    }

    public void hidePanel() {
        setBodyVisibility(View.GONE);
        boolean vWasShowing = mPanelShowing;
        mPanelShowing = false;
        if (vWasShowing && mPanelListener != null) {
            mPanelListener.onSilideBottomPanel(false);
        }
    }

    public void showPanelTitle() {
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.VISIBLE);
        }
        mTitleShowing = true;
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleShow((int) getTitleHeight());
        }
    }

    public void hidePanelTitle() {
        hidePanel();
        if (getChildCount() > 0) {
            getChildAt(0).setVisibility(View.GONE);
        }
        mTitleShowing = false;
        if (mTitleListener != null) {
            mTitleListener.onSlidBottomPanelTitleHide();
        }
    }

    public boolean isPanelShowing() {
        return mPanelShowing;
    }

    public boolean isPanelTitleShowing() {
        return mTitleShowing;
    }

    public float getTitleHeight() {
        return getChildCount() > 0 && mTitleShowing ? getChildAt(0).getHeight() : 0;
    }

    public int getPanelHeight() {
        return getHeight();
    }

    private void setBodyVisibility(int pVisibility) {
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(pVisibility);
        }
    }
}
