package com.fennovel.app.entitys;

/**
 * A round fence of a device: alarmStatus "in", "out" or "all".
 */
public class GEOBeanNew {
    private String geozoneId;
    private String geozoneName;
    private double latitude;
    private double longitude;
    private int radius;
    private String alarmStatus;

    public String getGeozoneId() {
        return geozoneId;
    }

    public String getGeozoneName() {
        return geozoneName;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getRadius() {
        return radius;
    }

    public String getAlarmStatus() {
        return alarmStatus;
    }
}
