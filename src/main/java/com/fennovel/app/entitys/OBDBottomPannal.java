package com.fennovel.app.entitys;

import java.util.List;

/**
 * OBD summary of a trip; times in seconds.
 */
public class OBDBottomPannal {
    public double totalMileage;
    public double totalAvgSpeed;
    public double maxSpeed;
    public double totalFuelConsumption;
    public int totalRapidAcceleration;
    public int totalRapidDeceleration;
    public int totalIdleTime;
    public int totalHeatingTime;
    public List<OBDLatlng> rapidAccelList;
    public List<OBDLatlng> rapidDecelList;
}
