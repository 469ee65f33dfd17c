package com.fennovel.map;

import android.graphics.Point;

import com.baidu.mapapi.map.Projection;

/**
 * Map points to pixels of the map view; mProjection is null while the view has no size.
 */
public class MyProjection {
    public final Projection mProjection;

    MyProjection(Projection pProjection) {
        mProjection = pProjection;
    }

    public Point toScreenLocation(MyLatLng pLatLng) {
        return mProjection == null ? null : mProjection.toScreenLocation(pLatLng.mLatLng);
    }
}
