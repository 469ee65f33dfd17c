/*
 * Draws a CheckBox's normal content rotated 45 degrees about its centre, then shifted by an amount
 * derived from the diagonal of a triangle drawable and the current text size.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.fennovel.app.R;

public class FenceCheckBox extends CheckBox{

    private int mWidth;
    private int mHeight;
    private double mDiagonalLength;
    private float mTextSize;
    public FenceCheckBox(Context context) {
        super(context);
        initWork(context);
    }
    private void initWork(Context context) {
        // Only the drawable's bounds are decoded, so no pixel memory is allocated, and its width
        // and height give the diagonal used in onDraw.
        BitmapFactory.Options vOptions=new BitmapFactory.Options();
        vOptions.inJustDecodeBounds=true;
        BitmapFactory.decodeResource(context.getResources(), R.drawable.common_item_tri_pressed,vOptions);
        mWidth=vOptions.outWidth;
        mHeight=vOptions.outHeight;
        mDiagonalLength=Math.sqrt(mWidth*mWidth+mHeight*mHeight);
    }
    public FenceCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWork(context);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        float vTextSize=getTextSize();
        getText();
        //以中心旋转45度，再按三角形图片的对角线长度和字号平移文字
        canvas.rotate(45, getMeasuredWidth()/2, getMeasuredHeight()/2);
        // The offset is the diagonal over 8 over root 2; a 40 by 40 image gives a diagonal near
        // 56.6 and an offset of 5, so the rotated content moves by text size minus 9 across and by
        // minus 5 down.
        float s2=(float) (mDiagonalLength/8.0f/Math.sqrt(2));
        canvas.translate(-s2+vTextSize-4, -s2);
        super.onDraw(canvas);
    }
}
