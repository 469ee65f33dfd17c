package com.fennovel.map;

import com.baidu.mapapi.model.LatLng;

/**
 * A point: latitude and longitude, the map's own point (mLatLng), its address once looked up, and
 * the index of the track record it was made from. Devices report GPS (WGS-84) coordinates; the map
 * draws in BD-09: gpsConversion and convertBaiduToGPS convert between them (through GCJ-02, which
 * applies inside China only).
 */
public class MyLatLng {
    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;
    private static final double X_PI = Math.PI * 3000.0 / 180.0;

    public double latitude;
    public double longitude;
    public String address;
    public LatLng mLatLng;
    private int mTrackIndex;

    public MyLatLng(double pLatitude, double pLongitude) {
        latitude = pLatitude;
        longitude = pLongitude;
        mLatLng = new LatLng(pLatitude, pLongitude);
    }

    public MyLatLng setTrackIndex(int pTrackIndex) {
        mTrackIndex = pTrackIndex;
        return this;
    }

    public int getTrackIndex() {
        return mTrackIndex;
    }

    /**
     * A GPS point as the map draws it (WGS-84 to BD-09).
     */
    public MyLatLng gpsConversion(MyLatLng pGps) {
        double[] vGcj = wgsToGcj(pGps.latitude, pGps.longitude);
        double x = vGcj[1], y = vGcj[0];
        double z = Math.sqrt(x * x + y * y) + 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) + 0.000003 * Math.cos(x * X_PI);
        return copyOf(pGps, z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    /**
     * A map point back as GPS (BD-09 to WGS-84), to within a few metres.
     */
    public MyLatLng convertBaiduToGPS(MyLatLng pBaidu) {
        double x = pBaidu.longitude - 0.0065, y = pBaidu.latitude - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double vGcjLat = z * Math.sin(theta), vGcjLng = z * Math.cos(theta);
        double[] vShifted = wgsToGcj(vGcjLat, vGcjLng);
        return copyOf(pBaidu, vGcjLat * 2 - vShifted[0], vGcjLng * 2 - vShifted[1]);
    }

    private static MyLatLng copyOf(MyLatLng pFrom, double pLat, double pLng) {
        MyLatLng vLatLng = new MyLatLng(pLat, pLng);
        vLatLng.address = pFrom.address;
        vLatLng.mTrackIndex = pFrom.mTrackIndex;
        return vLatLng;
    }

    private static boolean outOfChina(double pLat, double pLng) {
        return pLng < 72.004 || pLng > 137.8347 || pLat < 0.8293 || pLat > 55.8271;
    }

    private static double[] wgsToGcj(double pLat, double pLng) {
        if (outOfChina(pLat, pLng)) {
            return new double[]{pLat, pLng};
        }
        double dLat = transformLat(pLng - 105.0, pLat - 35.0);
        double dLng = transformLng(pLng - 105.0, pLat - 35.0);
        double radLat = pLat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{pLat + dLat, pLng + dLng};
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
