package com.fennovel.map;

import android.view.View;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;

/**
 * A marker's image, from a drawable or from a view.
 */
public class MyBitmapDescriptor {
    public final BitmapDescriptor mBitmapDescriptor;

    public MyBitmapDescriptor(int pResId) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromResource(pResId);
    }

    public MyBitmapDescriptor(View pView) {
        mBitmapDescriptor = BitmapDescriptorFactory.fromView(pView);
    }
}
