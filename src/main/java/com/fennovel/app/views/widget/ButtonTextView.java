package com.fennovel.app.views.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;

/**
 * A text used as a button: setBackGround gives it one colour at rest and one while pressed.
 */
public class ButtonTextView extends AppCompatTextView {

    public ButtonTextView(Context context) {
        this(context, null);
    }

    public ButtonTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setClickable(true);
    }

    public void setBackGround(int pNormalColor, int pPressedColor) {
        StateListDrawable vDrawable = new StateListDrawable();
        vDrawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pPressedColor));
        vDrawable.addState(new int[]{}, new ColorDrawable(pNormalColor));
        setBackground(vDrawable);
    }
}
