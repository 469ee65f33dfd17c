package com.fennovel.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.List;

import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;

/**
 * The phone's position, once: the last fix the phone knows, else the next one; then its address.
 * The listener gets the point as the map draws it, with the address.
 */
public class MyLocation {
    private final Context mContext;
    private final OnLocationListener mListener;

    public MyLocation(Context pContext, OnLocationListener pListener) {
        mContext = pContext.getApplicationContext();
        mListener = pListener;
    }

    @SuppressLint("MissingPermission")
    public void onLocation() {
        final LocationManager vManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (vManager == null) {
            return;
        }
        try {
            for (String vProvider : vManager.getProviders(true)) {
                Location vLast = vManager.getLastKnownLocation(vProvider);
                if (vLast != null) {
                    deliver(vLast);
                    return;
                }
            }
            List<String> vProviders = vManager.getProviders(true);
            if (vProviders.isEmpty()) {
                return;
            }
            vManager.requestLocationUpdates(vProviders.get(0), 0, 0, new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    vManager.removeUpdates(this);
                    deliver(location);
                }

                @Override
                public void onStatusChanged(String provider, int status, Bundle extras) {
                }

                @Override
                public void onProviderEnabled(String provider) {
                }

                @Override
                public void onProviderDisabled(String provider) {
                }
            }, Looper.getMainLooper());
        } catch (SecurityException e) {
            // no location permission: no position
            e.printStackTrace();
        }
    }

    private void deliver(Location pLocation) {
        MyLatLng vGps = new MyLatLng(pLocation.getLatitude(), pLocation.getLongitude());
        final MyLatLng vLatLng = vGps.gpsConversion(vGps);
        Map.getAddress(mContext, vLatLng, new OnGetAddressCallback() {
            @Override
            public void onGetAddress(String pAddress) {
                mListener.onLocationResult(vLatLng, pAddress);
            }
        });
    }
}
