package com.fennovel.app.entitys;

import java.util.List;

/**
 * Latest OBD readings of a vehicle, newest first, and its count of failures.
 */
public class CarConditionNewestInfo {
    public int failureNum;
    public List<CarConditions> carConditions;
}
