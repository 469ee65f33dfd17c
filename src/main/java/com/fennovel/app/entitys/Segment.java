package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One trip of a device; distance in metres, mileage in km.
 */
public class Segment implements Serializable {
    public String startTime;
    public String endTime;
    public String startAddr;
    public String endAddr;
    public String startLat;
    public String startLng;
    public String endLat;
    public String endLng;
    public int distance;
    public double mileage;
    public int score;
}
