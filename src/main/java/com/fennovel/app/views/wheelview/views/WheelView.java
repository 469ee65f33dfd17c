package com.fennovel.app.views.wheelview.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.fennovel.app.views.wheelview.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel over an adapter: shows the visible items around the current one, which sits in the
 * middle (faded rows above and below by the shadow items); a vertical drag moves the current item
 * by one per row passed, wrapping round when cyclic.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter mAdapter;
	private int mVisibleItems = 5;
	private float mShadowItems;
	private boolean mCyclic;
	private int mCurrentItem;
	private float mDownY;
	private boolean mScrolling;
	private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setShadowItems(float shadowItems) {
		mShadowItems = shadowItems;
		rebuild();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		rebuild();
	}

	public void setCyclic(boolean cyclic) {
		mCyclic = cyclic;
		rebuild();
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		mAdapter = adapter;
		rebuild();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		int vCount = mAdapter.getItemsCount();
		if (mCyclic) {
			index = ((index % vCount) + vCount) % vCount;
		} else {
			index = Math.max(0, Math.min(vCount - 1, index));
		}
		if (index != mCurrentItem) {
			int vOld = mCurrentItem;
			mCurrentItem = index;
			rebuild();
			for (OnWheelChangedListener vListener : mChangingListeners) {
				vListener.onChanged(this, vOld, index);
			}
		}
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		mChangingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	private void rebuild() {
		removeAllViews();
		if (mAdapter == null) {
			return;
		}
		int vCount = mAdapter.getItemsCount();
		int vHalf = mVisibleItems / 2;
		for (int i = mCurrentItem - vHalf; i <= mCurrentItem + vHalf; i++) {
			int vIndex = mCyclic && vCount > 0 ? ((i % vCount) + vCount) % vCount : i;
			View vItem;
			if (vIndex < 0 || vIndex >= vCount) {
				vItem = new View(getContext());
			} else {
				vItem = mAdapter.getItem(vIndex, null, this);
			}
			// Rows beyond the shadow items from the middle are faded.
			vItem.setAlpha(Math.abs(i - mCurrentItem) > mShadowItems ? 0.3f : 1f);
			addView(vItem);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			int vRow = getChildCount() > 0 ? Math.max(1, getHeight() / getChildCount()) : 1;
			int vSteps = (int) ((mDownY - event.getY()) / vRow);
			if (vSteps != 0) {
				if (!mScrolling) {
					mScrolling = true;
					for (OnWheelScrollListener vListener : mScrollingListeners) {
						vListener.onScrollingStarted(this);
					}
				}
				mDownY -= vSteps * vRow;
				setCurrentItem(mCurrentItem + vSteps);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mScrolling) {
				mScrolling = false;
				for (OnWheelScrollListener vListener : mScrollingListeners) {
					vListener.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}
