package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * The marker line under the chosen date of the route screen: upLines(x, width) moves it to start
 * at screen position x, width pixels long.
 */
public class LineView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mStartX;
    private float mWidth;

    public LineView(Context context) {
        this(context, null);
    }

    public LineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(0xFF3E99FF);
    }

    public void upLines(float pStartX, float pWidth) {
        int[] vLocation = new int[2];
        getLocationOnScreen(vLocation);
        mStartX = pStartX - vLocation[0];
        mWidth = pWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRect(mStartX, 0, mStartX + mWidth, getHeight(), mPaint);
    }
}
