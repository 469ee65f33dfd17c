package com.fennovel.app.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel of texts: a vertical scroll of rows with {@code offset} empty rows above and below, so
 * the middle row is the selected one; when scrolling stops the nearest row snaps to the middle
 * and the listener is told.
 */
public class WheelView extends ScrollView {

	public interface OnWheelViewListener {
		void onSelected(int selectedIndex, String item);
	}

	private static final int ROW_DP = 40;

	private final LinearLayout mRows;
	private final List<String> mItems = new ArrayList<String>();
	private int mOffset = 1;
	private int mSelected;
	private int mRowHeight;
	private OnWheelViewListener mListener;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setVerticalScrollBarEnabled(false);
		mRowHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ROW_DP,
				context.getResources().getDisplayMetrics());
		mRows = new LinearLayout(context);
		mRows.setOrientation(LinearLayout.VERTICAL);
		addView(mRows);
	}

	public void setOffset(int offset) {
		mOffset = offset;
	}

	public void setItems(List<String> items) {
		mItems.clear();
		mItems.addAll(items);
		mRows.removeAllViews();
		for (int i = 0; i < mOffset; i++) {
			mRows.addView(row(""));
		}
		for (String item : items) {
			mRows.addView(row(item));
		}
		for (int i = 0; i < mOffset; i++) {
			mRows.addView(row(""));
		}
		getLayoutParams().height = mRowHeight * (mOffset * 2 + 1);
		select(0);
	}

	public void setOnWheelViewListener(OnWheelViewListener listener) {
		mListener = listener;
	}

	private TextView row(String text) {
		TextView vRow = new TextView(getContext());
		vRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, mRowHeight));
		vRow.setGravity(Gravity.CENTER);
		vRow.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		vRow.setText(text);
		return vRow;
	}

	private void select(int index) {
		mSelected = index;
		for (int i = 0; i < mItems.size(); i++) {
			((TextView) mRows.getChildAt(i + mOffset)).setTextColor(i == index ? Color.BLACK : Color.GRAY);
		}
	}

	/** Snaps the nearest row to the middle and reports it. */
	private void settle() {
		if (mItems.isEmpty()) {
			return;
		}
		int vIndex = Math.min(mItems.size() - 1, Math.max(0, (getScrollY() + mRowHeight / 2) / mRowHeight));
		smoothScrollTo(0, vIndex * mRowHeight);
		select(vIndex);
		if (mListener != null) {
			mListener.onSelected(vIndex, mItems.get(vIndex));
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		removeCallbacks(mSettle);
		postDelayed(mSettle, 100);
	}

	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			if (getScrollY() != mSelected * mRowHeight) {
				settle();
			}
		}
	};
}
