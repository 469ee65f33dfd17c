package com.fennovel.app.entitys;

/**
 * Answer to a vehicle instruction: the vehicle's lock state after it.
 */
public class InstructResponse {
    private String vehicleStatus;

    public String getVehicleStatus() {
        return vehicleStatus;
    }
}
