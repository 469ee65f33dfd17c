package com.fennovel.app.views.autofittextview;

import android.text.Editable;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * Shrinks a TextView's text size until its text fits on one line in the view's width, each time
 * the text or the width changes; never below 8 sp, never above the size it started with.
 */
public class AutofitHelper {
    private static final float MIN_TEXT_SIZE_SP = 8;
    private final TextView mTextView;
    private final float mMaxTextSize;

    private AutofitHelper(TextView pTextView) {
        mTextView = pTextView;
        mMaxTextSize = pTextView.getTextSize();
    }

    public static AutofitHelper create(TextView pTextView) {
        final AutofitHelper vHelper = new AutofitHelper(pTextView);
        pTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                vHelper.refit();
            }
        });
        pTextView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l != or - ol) {
                    vHelper.refit();
                }
            }
        });
        vHelper.refit();
        return vHelper;
    }

    private void refit() {
        int vWidth = mTextView.getWidth() - mTextView.getPaddingLeft() - mTextView.getPaddingRight();
        if (vWidth <= 0) {
            return;
        }
        float vMin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                mTextView.getResources().getDisplayMetrics());
        TextPaint vPaint = new TextPaint(mTextView.getPaint());
        String vText = mTextView.getText().toString();
        float vSize = mMaxTextSize;
        vPaint.setTextSize(vSize);
        while (vSize > vMin && vPaint.measureText(vText) > vWidth) {
            vSize -= 1;
            vPaint.setTextSize(vSize);
        }
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, vSize);
    }
}
