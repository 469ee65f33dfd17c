package com.fennovel.app.entitys;

/**
 * One OBD reading of a vehicle, as text.
 */
public class CarConditions {
    public String gpsTime;
    public String speed;
    public String rotatingSpeed;
    public String waterTemperature;
    public String batteryVoltage;
    public String fuelConsumption2;
    public String totalMileage;
}
