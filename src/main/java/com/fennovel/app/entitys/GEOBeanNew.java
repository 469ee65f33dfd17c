package com.fennovel.app.entitys;

/**
 * A round fence of a device: alarmStatus "in", "out" or "all". The fence query answers both
 * screens that list fences, so it carries GEOBean's fields too (radius among them).
 */
public class GEOBeanNew extends GEOBean {
    private String geozoneId;
    private String geozoneName;
    private double latitude;
    private double longitude;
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
