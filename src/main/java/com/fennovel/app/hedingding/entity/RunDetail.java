/*
 * A record with public fields holding mileage, stopTimes, imei and atDay values, with no
 * accessors.
 */
package com.fennovel.app.hedingding.entity;

public class RunDetail {

    public double mileage;
    public int stopTimes;
    public String imei;
    public String atDay;
}
