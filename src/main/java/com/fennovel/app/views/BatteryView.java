package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A battery outline filled to the share set by setPower (0 to 1): green, or red at 20% and below.
 */
public class BatteryView extends View {

    private float mPower;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BatteryView(Context context) {
        this(context, null);
    }

    public BatteryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPower(float pPower) {
        mPower = Math.max(0f, Math.min(1f, pPower));
        invalidate();
    }

    public float getPower() {
        return mPower;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight(), cap = w / 10f, stroke = Math.max(2f, h / 10f);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(stroke);
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(stroke / 2, stroke / 2, w - cap - stroke / 2, h - stroke / 2, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        canvas.drawRect(w - cap, h / 4, w, h * 3 / 4, mPaint);
        mPaint.setColor(mPower <= 0.2f ? Color.RED : Color.rgb(0x4B, 0xDE, 0x1C));
        float inner = w - cap - stroke * 2;
        canvas.drawRect(stroke, stroke, stroke + inner * mPower, h - stroke, mPaint);
    }
}
