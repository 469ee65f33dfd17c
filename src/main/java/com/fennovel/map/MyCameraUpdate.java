package com.fennovel.map;

import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;

/**
 * A move of the map: to a centre, or to a centre and zoom.
 */
public class MyCameraUpdate {
    MapStatusUpdate mUpdate;

    public MyCameraUpdate newLatLng(MyLatLng pLatLng) {
        mUpdate = MapStatusUpdateFactory.newLatLng(pLatLng.mLatLng);
        return this;
    }

    public MyCameraUpdate newLatLngZoom(MyLatLng pLatLng, float pZoom) {
        mUpdate = MapStatusUpdateFactory.newLatLngZoom(pLatLng.mLatLng, pZoom);
        return this;
    }
}
