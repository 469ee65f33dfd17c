package com.fennovel.app.hedingding.entity;

/**
 * Last position of a student card: posType "1" GPS, "2" LBS, "3" WIFI; power in percent.
 */
public class GetLocationInfo {
    private double lat;
    private double lng;
    private String address;
    private String gpsTime;
    private String posType;
    private String power;

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public String getAddress() {
        return address;
    }

    public String getGpsTime() {
        return gpsTime;
    }

    public String getPosType() {
        return posType;
    }

    public String getPower() {
        return power;
    }
}
