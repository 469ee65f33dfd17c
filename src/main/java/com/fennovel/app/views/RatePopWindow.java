package com.fennovel.app.views;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;

/**
 * Asks the user to rate the app: "rate" opens the app's page in a market app, "later" closes.
 * The listener hears which was chosen: RATE_NOW or RATE_LATER.
 */
public class RatePopWindow extends PopupWindow implements View.OnClickListener {

    public static final int RATE_NOW = 1;
    public static final int RATE_LATER = 0;

    public interface RateWindowClickListener {
        void onSelectedRate(int param);
    }

    private final Activity mActivity;
    private final TextView mRate, mLater;
    private RateWindowClickListener mListener;

    public RatePopWindow(Activity pActivity) {
        super(pActivity);
        mActivity = pActivity;
        View vContent = pActivity.getLayoutInflater().inflate(R.layout.views_rate_pop_window, null);
        ((TextView) vContent.findViewById(R.id.views_rate_title)).setText(R.string.rate_pop_title);
        mRate = (TextView) vContent.findViewById(R.id.views_rate_now);
        mLater = (TextView) vContent.findViewById(R.id.views_rate_later);
        mRate.setOnClickListener(this);
        mLater.setOnClickListener(this);
        setContentView(vContent);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(0));
        setFocusable(true);
    }

    public void setRateWindowClickListener(RateWindowClickListener pListener) {
        mListener = pListener;
    }

    public void showWindow() {
        showAtLocation(mActivity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void onClick(View v) {
        int vChoice = v == mRate ? RATE_NOW : RATE_LATER;
        if (vChoice == RATE_NOW) {
            try {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + mActivity.getPackageName())));
            } catch (ActivityNotFoundException e) {
                // No market app: nothing to open.
            }
        }
        dismiss();
        if (mListener != null) {
            mListener.onSelectedRate(vChoice);
        }
    }
}
