package com.fennovel.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A line on the map, held by its Map until removed.
 */
public class MyPolyline {
    private final Map mMap;
    private final List<MyLatLng> mPoints = new ArrayList<>();
    final int mWidth;
    final int mColor;
    private boolean mVisible = true;

    MyPolyline(Map pMap, MyPolylineOptions pOptions) {
        mMap = pMap;
        mPoints.addAll(pOptions.mPoints);
        mWidth = pOptions.mWidth;
        mColor = pOptions.mColor;
    }

    public List<MyLatLng> getPoints() {
        return new ArrayList<>(mPoints);
    }

    public void setPoints(List<MyLatLng> pPoints) {
        mPoints.clear();
        mPoints.addAll(pPoints);
    }

    public void setVisible(boolean pVisible) {
        mVisible = pVisible;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void remove() {
        mMap.removePolyline(this);
    }
}
