/*
 * Draws a circular download indicator made of a status icon, an optional background ring and a
 * progress arc swept clockwise from the top. The constructor reads colours, the stroke width and
 * three bitmap resources from styled attributes and builds the paints from them. The measured size
 * is then taken from the download bitmap. Callers drive the view through setmState and
 * setmProgress, and each of them stores its value and invalidates so onDraw repaints with the icon
 * and ring that the state selects.
 */
package com.fennovel.app.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.fennovel.app.R;

public class DownloadProgressView extends View {
	/**
	 * 圆环的颜色
	 */
	private int mRoundColor;

	/**
	 * 圆环进度的颜色
	 */
	private int mRoundProgressColor;

	/**
	 * 中间进度百分比的字符串的颜色
	 */
	private int mTextColor;

	/**
	 * 中间进度百分比的字符串的字体
	 */
	private float mTextSize;

	/**
	 * 圆环的宽度
	 */
	private float mRoundWidth;

	/**
	 * 最大进度
	 */
	private int mMax;

	/**
	 * 当前进度
	 */
	private int mProgress;
	/**
	 * 是否显示中间的进度
	 */
	private boolean mTextIsDisplayable;

	/**
	 * 显示的样式
	 */
	private int mStyle;

	public static final int STROKE = 0;
	public static final int FILL = 1;


	int mState ;
	private Context mContext;
	private Bitmap mBitmapPause;  //暂停
	private Bitmap mBitmapDownload;  //下载
	private Bitmap mBitmapDefault;  //默认的时候
	private Paint mPaintCircleStroke;
	private Paint mPaintCircle;
	private Paint mPaintBitmap;
	public DownloadProgressView(Context context) {
		this(context, null);
	}
	public DownloadProgressView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public DownloadProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		// Attributes are read by fixed index into the styled array, so the numbers below must
		// match the order of entries in R.styleable.frame_RoundProgressBar.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.frame_RoundProgressBar);

		//获取自定义属性和默认值
		mRoundColor = mTypedArray.getColor(4, Color.WHITE);
		mRoundProgressColor = mTypedArray.getColor(5, Color.GREEN);
		mTextColor = mTypedArray.getColor(8, Color.GREEN);
		mTextSize = mTypedArray.getDimension(10, 15);
		mRoundWidth = mTypedArray.getDimension(6, 5);
		mMax = mTypedArray.getInteger(2, 100);
		mTextIsDisplayable = mTypedArray.getBoolean(9, true);
		mStyle = mTypedArray.getInt(7, 0);

		// Each icon falls back to a bundled drawable when its attribute is absent.
		mBitmapDownload =  BitmapFactory.decodeResource(context.getResources(), mTypedArray.getResourceId(1, R.drawable.frame_video_download_icon));
		mBitmapPause=BitmapFactory.decodeResource(context.getResources(), mTypedArray.getResourceId(3, R.drawable.frame_video_download_pause_icon));
		mBitmapDefault=BitmapFactory.decodeResource(context.getResources(), mTypedArray.getResourceId(0, R.drawable.frame_video_play_icon));
		// The array is recycled only after the last read, because it may not be read once
		// recycled.
		mTypedArray.recycle();
		// Paints are built after the attributes are read because they copy the ring colours and
		// stroke width.
		initPaint();
		initRes(mContext);
	}
	/**
	 * 读取图片尺寸
	 */
	private void initRes(Context context) {
		mBitmapH=mBitmapDownload.getHeight();
		mBitmapW=mBitmapDownload.getWidth();
		// Resets the maximum to 100 after the attribute value was read, so progress is scaled
		// against 100 unless setmMax is called later.
		setmMax(100);
	}
	public int getmMax() {
		return mMax;
	}
	public void setmMax(int pMax) {
		this.mMax = pMax;
	}
	public int getmProgress() {
		return mProgress;
	}
	public void setmState(int pState){

		// Leaving the hidden state 5 for any of states 1 to 4 restores visibility here, because a
		// GONE view is not drawn and onDraw could never undo it.
		if (this.mState == 5 && pState >= 1 && pState <= 4) {
			setVisibility(View.VISIBLE);
		}
		this.mState=pState;
		invalidate();
	}
	/**
	 * No range check is made, and the value goes straight into the sweep computed in onDraw.
	 */
	public void setmProgress(int pProgress) {
		this.mProgress = pProgress;
		invalidate();
	}
	private int mBitmapH;
	private int mBitmapW;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Size is the download bitmap plus the stroke width on each side, and the measure specs
		// are ignored; a 40 px bitmap with a 5 px stroke measures 50 px square.
		setMeasuredDimension((int)(mBitmapW+(mPaintCircleStroke.getStrokeWidth()*2)),(int)(mBitmapH+(mPaintCircleStroke.getStrokeWidth()*2)));
	}
	/**
	 * 初始化画笔的参数
	 */
	private void initPaint() {
		mPaintCircleStroke = new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintCircle= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintBitmap= new Paint(Paint.ANTI_ALIAS_FLAG);  //消除锯齿
		mPaintCircleStroke.setStyle(Style.STROKE);
		mPaintCircleStroke.setColor(mRoundProgressColor);
		mPaintCircleStroke.setStrokeWidth(mRoundWidth);
		mPaintCircle.setColor(mRoundColor);
		mPaintCircle.setStyle(Style.STROKE); 
		mPaintCircle.setStrokeWidth(mRoundWidth); 
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		/**
		 * 画最外层的大圆环
		 */
		int centre = getWidth()/2; //获取圆心的x坐标
		// The ring is centred on half the width and inset by half the stroke so the stroke stays
		// inside the view; a 50 px view with a 5 px stroke gives centre 25 and radius 22. The same
		// value serves both axes, so this relies on the square size from onMeasure.
		int radius = (int) (centre - mPaintCircleStroke.getStrokeWidth() / 2); //圆环的半径

		RectF oval = new RectF(centre - radius, centre - radius, centre
				+ radius, centre + radius); //用于定义的圆弧的形状和大小的界限
		// States 1 and 2 show the pause icon and states 3 and 4 the download icon, each over the
		// background ring; state 5 hides the view, and any other value keeps the default icon with
		// no ring.
		Bitmap vBtitmap=mBitmapDefault;
		if(mState>0){
			switch (mState) {
			case 0:{
				setVisibility(View.VISIBLE);
				vBtitmap=mBitmapPause;
				canvas.drawCircle(centre, centre, radius, mPaintCircle);
			}
			break;
			case 1:
				setVisibility(View.VISIBLE);
				vBtitmap=mBitmapPause;
				canvas.drawCircle(centre, centre, radius, mPaintCircle);
				break;
			case 2:
				vBtitmap=mBitmapPause;
				setVisibility(View.VISIBLE);
				canvas.drawCircle(centre, centre, radius, mPaintCircle);
				break;
			case 3:
				setVisibility(View.VISIBLE);
				vBtitmap=mBitmapDownload;
				canvas.drawCircle(centre, centre, radius, mPaintCircle);
				break;
			case 4:
				setVisibility(View.VISIBLE);
				vBtitmap=mBitmapDownload;
				canvas.drawCircle(centre, centre, radius, mPaintCircle); //画出圆环
				break;
			case 5:
				setVisibility(View.GONE);
				break;

			}
		}
		// The icon is offset by the stroke width, matching the padding added in onMeasure, and the
		// arc is drawn after it so it lies on top.
		canvas.drawBitmap(vBtitmap, mPaintCircleStroke.getStrokeWidth(), mPaintCircleStroke.getStrokeWidth(), mPaintBitmap);
		// The sweep starts at 270 degrees, the top, and runs clockwise by progress over max times
		// 360; progress 25 with max 100 gives 90 degrees, a quarter ring.
		canvas.drawArc(oval, 270, (int) (1.0f * mProgress / mMax * 1.0f * 360  * 1.0f ), false, mPaintCircleStroke);  //根据进度画圆弧	
	}
	public int getState() {
		return mState;
	}
}
