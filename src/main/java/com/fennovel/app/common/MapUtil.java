package com.fennovel.app.common;

import android.graphics.Point;
import android.view.View;

import com.fennovel.map.Map;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyProjection;

import java.util.List;

/**
 * Camera moves the map screens share.
 */
public class MapUtil {

	/**
	 * Moves the camera so that the info window drawn above a marker (markerHeight pixels tall)
	 * sits in the middle of the map. Does nothing while the map has no size.
	 */
	public static void moveMapWindowCenter(Map map, MyLatLng latLng, View windowView, int markerHeight) {
		MyProjection vProjection = map.getProjection();
		Point vPoint = vProjection.toScreenLocation(latLng);
		if (vPoint == null) {
			return;
		}
		windowView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		int vLift = markerHeight + windowView.getMeasuredHeight() / 2;
		// pixels a degree of latitude spans here, from a point a little to the north
		Point vNorth = vProjection.toScreenLocation(new MyLatLng(latLng.latitude + 0.01, latLng.longitude));
		double vPixelsPerDegree = (vPoint.y - vNorth.y) / 0.01;
		if (vPixelsPerDegree <= 0) {
			return;
		}
		MyLatLng vCenter = new MyLatLng(latLng.latitude + vLift / vPixelsPerDegree, latLng.longitude);
		map.animateCamera(new MyCameraUpdate().newLatLng(vCenter));
	}

	/** Centres and zooms the map so that every point shows. */
	public static void setLatLngBounds(List<MyLatLng> points, Map map, boolean animate) {
		map.setCenter(points);
	}
}
