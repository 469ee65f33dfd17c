// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.Marker): an image at a point.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    LatLng mPosition;
    BitmapDescriptor mIcon;
    float mAnchorX;
    float mAnchorY;
    boolean mDraggable;
    float mRotate;

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
    }

    public void setAnchor(float anchorX, float anchorY) {
        mAnchorX = anchorX;
        mAnchorY = anchorY;
    }

    public float getRotate() {
        return mRotate;
    }

    public void setRotate(float rotate) {
        mRotate = rotate;
    }

    public void setToTop() {
        if (mMap != null) {
            mMap.toTop(this);
        }
    }
}
