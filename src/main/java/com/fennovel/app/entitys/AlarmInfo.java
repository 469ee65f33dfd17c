package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One alarm record: status is the alarm type ("1" SOS, "in"/"out" fence ...).
 */
public class AlarmInfo implements Serializable {
    private String id;
    private String status;
    private String addr;
    private String pushTime;
    private String geoName;
    private double lat;
    private double lng;
    /** Ticked in the alarm list's delete mode; the server sends no such field. */
    private transient boolean isSelect;

    public String getId() {
        return id;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public String getStatus() {
        return status;
    }

    public String getAddr() {
        return addr;
    }

    public String getPushTime() {
        return pushTime;
    }

    public String getGeoName() {
        return geoName;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
