package com.fennovel.app.views.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.entitys.StepBean;

import java.util.List;

/**
 * A row of numbered steps: a step whose state is 1 (reached) is blue, one still to come grey.
 */
public class StepsView extends LinearLayout {
    private static final int REACHED = Color.parseColor("#3E99FF");
    private static final int TO_COME = Color.parseColor("#9B9B9B");

    public StepsView(Context context) {
        this(context, null);
    }

    public StepsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setStepNum(List<StepBean> steps) {
        removeAllViews();
        for (int i = 0; i < steps.size(); i++) {
            StepBean step = steps.get(i);
            TextView label = new TextView(getContext());
            label.setGravity(Gravity.CENTER);
            label.setText((i + 1) + "\n" + step.getName());
            label.setTextColor(step.getState() == 1 ? REACHED : TO_COME);
            addView(label, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
