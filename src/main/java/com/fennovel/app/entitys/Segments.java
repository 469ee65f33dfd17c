package com.fennovel.app.entitys;

import java.util.List;

/**
 * A page of trips with their totals; tripTime in seconds.
 */
public class Segments {
    public List<Segment> segment;
    public String TotalRows;
    public double totalMileage;
    public double totalFuelConsumption;
    public String tripTime;
}
