package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * Name, plate and driver of a vehicle.
 */
public class VehicleName implements Serializable {
    private String vehicleName;
    private String plateNum;
    private String vehicleColor;
    private String driverName;
    private String driverPhone;
    private String vehicleTypeName;

    public String getVehicleName() {
        return vehicleName;
    }

    public String getPlateNum() {
        return plateNum;
    }

    public String getVehicleColor() {
        return vehicleColor;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPhone() {
        return driverPhone;
    }

    public String getVehicleTypeName() {
        return vehicleTypeName;
    }
}
