/*
 * Draws a translucent circle with an outlined edge, a map icon at its centre and a radius label
 * below the icon. Callers write the public centre and radius fields directly, then call setXY to
 * recompute the icon's top-left corner before the view is invalidated. onDraw reads all of these
 * fields and draws nothing while mRadiusText is zero.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.fennovel.app.R;

public class FenceView extends View{
	private Paint mPaintCircleFill;
	private Paint mPaintCircleStroke;
	private Paint mPaintText;
	private Paint mPaintBitmap;
	/**
	 * mRadius is the drawn circle radius in pixels, while mRadiusText only feeds the label and
	 * gates drawing, so the two may differ.
	 */
	public int mRadius=0;
	public int mRadiusText=0;
	public float mCx=0;
	public float mCy=0;
	private Context mContext;
	private Bitmap bitmap;
	private float baitmapH;
	private float baitmapW;
	private float x;
	private float y;
	public FenceView(Context context) {
		this(context,null);
	}
	public FenceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext=context;
		initPaint();
		initRes(mContext);
	}

	private void initPaint() {
		mPaintCircleFill= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintCircleStroke= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintText= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintBitmap= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintCircleFill.setStyle(Style.FILL);
		mPaintCircleStroke.setStyle(Style.STROKE);
		mPaintCircleFill.setColor(0x33FF6633);
		mPaintCircleStroke.setColor(0xFFFF6633);
		mPaintText.setColor(0xFF282D31);
		mPaintCircleStroke.setStrokeWidth(2);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Multiplying 12 by scaledDensity gives a 12 sp label that follows the user's font scale.
		mPaintText.setTextSize(12*dm.scaledDensity);
	}
	private void initRes(Context context) {
		bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.home_map_icon);
		baitmapH=bitmap.getHeight();
		baitmapW=bitmap.getWidth();
		
	}
	/**
	 * This must be re-run after mCx or mCy change, or the icon stays at the old position.
	 */
	public void setXY(){
		x=mCx-baitmapW/2;
		y=mCy-baitmapH/2;
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mRadiusText==0){  //如果没有radiuse不显示
			return ;
		}
		// The fill is drawn before the stroke so the 2 px outline stays visible on the edge.
		canvas.drawCircle(mCx, mCy, mRadius, mPaintCircleFill);
		canvas.drawCircle(mCx, mCy, mRadius, mPaintCircleStroke);
		canvas.drawBitmap(bitmap, x, y, mPaintBitmap);  //左上角的坐标
		// The label is centred on mCx using getTextWidth, and its baseline sits one icon height
		// below the centre.
		canvas.drawText("半径"+mRadiusText+"m", mCx-getTextWidth(mPaintText,"半径"+mRadiusText+"m")/2, mCy+baitmapH, mPaintText);
	}
	/**
	 * Sums each character width rounded up, so the result can exceed the exact width by under one
	 * pixel per character; widths 6.2 and 6.5 give 14, and a null or empty string gives 0.
	 */
	public int getTextWidth(Paint paint, String str) {  
        int iRet = 0;  
        if (str != null && str.length() > 0) {  
            int len = str.length();  
            float[] widths = new float[len];  
            paint.getTextWidths(str, widths);  
            for (int j = 0; j < len; j++) {  
                iRet += (int)Math.ceil(widths[j]);  
            }  
        }  
        return iRet;  
    }
}
