package com.fennovel.app.views.wheelview.views;

/** Told when the wheel starts and stops scrolling. */
public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
