// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Projection): map points to view pixels, Web
// Mercator with 256-pixel tiles, the map's centre in the middle of the view.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final LatLng mCenter;
    private final double mScale;
    private final int mWidth;
    private final int mHeight;

    Projection(LatLng center, float zoom, int width, int height) {
        mCenter = center;
        mScale = 256 * Math.pow(2, zoom);
        mWidth = width;
        mHeight = height;
    }

    public Point toScreenLocation(LatLng point) {
        double x = (mercatorX(point.longitude) - mercatorX(mCenter.longitude)) * mScale;
        double y = (mercatorY(point.latitude) - mercatorY(mCenter.latitude)) * mScale;
        return new Point((int) Math.round(mWidth / 2.0 + x), (int) Math.round(mHeight / 2.0 + y));
    }

    private static double mercatorX(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }
}
