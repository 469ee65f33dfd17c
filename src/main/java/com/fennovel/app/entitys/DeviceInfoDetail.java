package com.fennovel.app.entitys;

/**
 * Detail of one device; allIcon is a comma list of icon names.
 */
public class DeviceInfoDetail {
    public double lat;
    public double lng;
    public String address;
    public String locDesc;
    public String deviceName;
    public String imei;
    public String sim;
    public String simStatus;
    public String iccid;
    public String gpsTime;
    public String hbTime;
    public String speed;
    public String expiration;
    public String plateNum;
    public String vehicleNumber;
    public String vehicleName;
    public String vehicleColor;
    public String vehicleTypeName;
    public String driverName;
    public String driverPhone;
    public String mcType;
    public double totalKm;
    public String status;
    public String accFlag;
    public String accStatus;
    public String electQuantity;
    public String powerStatus;
    public String icon;
    public String allIcon;
}
