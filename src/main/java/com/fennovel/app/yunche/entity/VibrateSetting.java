package com.fennovel.app.yunche.entity;

/**
 * A vibration sensitivity; vehicleSensorFlag is non-empty on the one the vehicle uses.
 */
public class VibrateSetting {
    private String sensorName;
    private String sensorValue;
    private String vehicleSensorFlag;

    public String getSensorName() {
        return sensorName;
    }

    public String getSensorValue() {
        return sensorValue;
    }

    public String getVehicleSensorFlag() {
        return vehicleSensorFlag;
    }
}
