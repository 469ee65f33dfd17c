package com.fennovel.app.views;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fennovel.app.R;

/**
 * The view a map marker is drawn from: one icon, chosen by setIcon.
 */
public class MarkerView extends FrameLayout {

    /** Icon of a student card's position. */
    public static final int mStudentCarf = R.drawable.marker_student_card;

    private ImageView mIcon;

    public MarkerView(Context context) {
        super(context);
        mIcon = new ImageView(context);
        addView(mIcon, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setIcon(int resId) {
        mIcon.setImageResource(resId);
    }
}
