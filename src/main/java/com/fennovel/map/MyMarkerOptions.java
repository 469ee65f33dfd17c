package com.fennovel.map;

import com.baidu.mapapi.map.MarkerOptions;

/**
 * What Map.addMarker draws: a point and its image.
 */
public class MyMarkerOptions {
    final MarkerOptions mOptions = new MarkerOptions();
    MyLatLng mPosition;

    public MyMarkerOptions position(MyLatLng pPosition) {
        mPosition = pPosition;
        mOptions.position(pPosition.mLatLng);
        return this;
    }

    public MyMarkerOptions icon(MyBitmapDescriptor pIcon) {
        mOptions.icon(pIcon.mBitmapDescriptor);
        return this;
    }

    public MyMarkerOptions anchor(float pAnchorX, float pAnchorY) {
        mOptions.anchor(pAnchorX, pAnchorY);
        return this;
    }

    public MyMarkerOptions zIndex(int pZIndex) {
        mOptions.zIndex(pZIndex);
        return this;
    }
}
