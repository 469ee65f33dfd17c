package com.fennovel.app.entitys;

import java.util.ArrayList;

/**
 * The editable values of a device detail.
 */
public class EditBean {
    private String deviceName;
    private String driverName;
    private String sim;
    private String driverPhone;
    private String vehicleNumber;
    private String icon;
    private String vehicleColor;
    private String totalKm;
    private ArrayList<IconBean> allIcon;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setSim(String sim) {
        this.sim = sim;
    }

    public void setDriverPhone(String driverPhone) {
        this.driverPhone = driverPhone;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setVehicleColor(String vehicleColor) {
        this.vehicleColor = vehicleColor;
    }

    public void setTotalKm(String totalKm) {
        this.totalKm = totalKm;
    }

    public void setAllIcon(ArrayList<IconBean> allIcon) {
        this.allIcon = allIcon;
    }
}
