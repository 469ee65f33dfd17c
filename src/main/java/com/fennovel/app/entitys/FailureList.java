package com.fennovel.app.entitys;

/**
 * One OBD failure record.
 */
public class FailureList {
    public String code;
    public String gpsTime;
    public String proType;
    public String describe;
    public String addr;
}
