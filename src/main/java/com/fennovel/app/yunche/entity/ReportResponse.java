package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * A lost-vehicle report: status "1" open.
 */
public class ReportResponse implements Serializable {
    private int id;
    private String imei;
    private String vehicleName;
    private String status;
    private String createTime;
    private String updateTime;

    public int getId() {
        return id;
    }

    public String getImei() {
        return imei;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getStatus() {
        return status;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }
}
