package com.fennovel.app.entitys;

/**
 * A vehicle in the message filter: setFlag "1" shown, "0" hidden.
 */
public class FilterVehicleInfo {
    private String id;
    private String vehicleName;
    private String setFlag;

    public String getId() {
        return id;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public String getSetFlag() {
        return setFlag;
    }

    public void setSetFlag(String setFlag) {
        this.setFlag = setFlag;
    }
}
