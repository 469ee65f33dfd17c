package com.fennovel.map;

import android.os.Bundle;

import com.baidu.mapapi.map.Marker;

/**
 * A marker on the map (mMarker) with the point it stands at.
 */
public class MyMarker {
    public Marker mMarker;
    public MyLatLng mMyLatLng;

    public MyMarker() {
    }

    MyMarker(Marker pMarker, MyLatLng pLatLng) {
        mMarker = pMarker;
        mMyLatLng = pLatLng;
    }

    public void setPosition(MyLatLng pLatLng) {
        mMyLatLng = pLatLng;
        mMarker.setPosition(pLatLng.mLatLng);
    }

    public void setIcon(MyBitmapDescriptor pIcon) {
        mMarker.setIcon(pIcon.mBitmapDescriptor);
    }

    public void setRotation(float pAngle) {
        mMarker.setRotate(pAngle);
    }

    public void setToTop() {
        mMarker.setToTop();
    }

    public void setExtraInfo(Bundle pInfo) {
        mMarker.setExtraInfo(pInfo);
    }

    public Bundle getExtraInfo() {
        return mMarker.getExtraInfo();
    }

    /**
     * Brings the marker above the others, under the info window Map.showWindowInfo shows.
     */
    public void showInfoWindow() {
        mMarker.setToTop();
    }

    public void remove() {
        mMarker.remove();
    }
}
