package com.fennovel.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Full-area state view laid over a list or page: a spinner while loading, a "no data" text, or a
 * network error that retries when tapped. Its one child (getChildAt(0)) is the content panel.
 */
public class LoadingView extends FrameLayout implements View.OnClickListener {

    public interface onNetworkRetryListener {
        void onNetworkRetryEvent();
    }

    private final ProgressBar mProgress;
    private final TextView mText;
    private onNetworkRetryListener mRetryListener;
    private boolean mIsError;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout panel = new LinearLayout(context);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER);
        panel.setBackgroundResource(R.color.common_white);
        mProgress = new ProgressBar(context);
        mText = new TextView(context);
        mText.setTextColor(getResources().getColor(R.color.common_text_3));
        mText.setGravity(Gravity.CENTER);
        panel.addView(mProgress);
        panel.addView(mText);
        addView(panel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        panel.setOnClickListener(this);
        showLoadingView();
    }

    public void setNetworkRetryListener(onNetworkRetryListener pListener) {
        mRetryListener = pListener;
    }

    public void showLoadingView() {
        show(true, getResources().getString(R.string.loading_view_loading), false);
    }

    public void showNoResultData() {
        showNoResultData(getResources().getString(R.string.loading_view_no_data));
    }

    public void showNoResultData(String pText) {
        show(false, pText, false);
    }

    public void showNetworkError() {
        showNetworkError(getResources().getString(R.string.loading_view_network_error));
    }

    public void showNetworkError(String pText) {
        show(false, pText, true);
    }

    private void show(boolean pLoading, String pText, boolean pError) {
        setVisibility(View.VISIBLE);
        mProgress.setVisibility(pLoading ? View.VISIBLE : View.GONE);
        mText.setText(pText);
        mIsError = pError;
    }

    public String getText() {
        return mText.getText().toString();
    }

    @Override
    public void onClick(View v) {
        // Only the error state retries; taps on the other states fall through to nothing.
        if (mIsError && mRetryListener != null) {
            showLoadingView();
            mRetryListener.onNetworkRetryEvent();
        }
    }
}
