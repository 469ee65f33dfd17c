package com.fennovel.app.hedingding.entity;

/**
 * A student card bound to the user.
 */
public class StudentCardInfo {
    private String imei;
    private String name;
    private String deviceType;

    public String getImei() {
        return imei;
    }

    public String getName() {
        return name;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
