package com.fennovel.app.entitys;

/**
 * Battery and range of a vehicle; status MOVE, STATIC or offline.
 */
public class VehicleBatteryAndKilome {
    public String imei;
    public String status;
    public String vehicleDeviceStatus;
    private String electricity;
    private String kilometre;

    public String getElectricity() {
        return electricity;
    }

    public String getKilometre() {
        return kilometre;
    }
}
