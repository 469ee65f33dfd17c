package com.fennovel.app.entitys;

/**
 * A point of a rapid acceleration or deceleration.
 */
public class OBDLatlng {
    public String lat;
    public String lng;
}
