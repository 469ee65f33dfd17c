package com.fennovel.map;

import java.util.ArrayList;
import java.util.List;

/**
 * What Map.addPolyline draws: points joined by a line of a width and colour.
 */
public class MyPolylineOptions {
    final List<MyLatLng> mPoints = new ArrayList<>();
    int mWidth = 5;
    int mColor = 0xAA0000FF;
    int mZIndex;

    public MyPolylineOptions width(int pWidth) {
        mWidth = pWidth;
        return this;
    }

    public MyPolylineOptions color(int pColor) {
        mColor = pColor;
        return this;
    }

    public MyPolylineOptions addAll(List<MyLatLng> pPoints) {
        mPoints.addAll(pPoints);
        return this;
    }

    public MyPolylineOptions zIndex(int pZIndex) {
        mZIndex = pZIndex;
        return this;
    }
}
