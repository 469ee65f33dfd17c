package com.fennovel.app.entitys;

/**
 * Door, trunk and burglar state of a V50 vehicle.
 */
public class V50Entity {
    private String statusLeftFrontDoor;
    private String statusRightFrontDoor;
    private String statusLeftRearDoor;
    private String statusRightRearDoor;
    private String statusTrunk;
    private String statusBurglar;

    public String getStatusLeftFrontDoor() {
        return statusLeftFrontDoor;
    }

    public String getStatusRightFrontDoor() {
        return statusRightFrontDoor;
    }

    public String getStatusLeftRearDoor() {
        return statusLeftRearDoor;
    }

    public String getStatusRightRearDoor() {
        return statusRightRearDoor;
    }

    public String getStatusTrunk() {
        return statusTrunk;
    }

    public String getStatusBurglar() {
        return statusBurglar;
    }
}
