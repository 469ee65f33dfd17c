/*
 * Serializable device record with position, status flags and display fields, mostly strings with
 * textual defaults such as "0" and "". The numeric helpers parse those strings and fall back to 0
 * on bad input. getMyLatLng builds a coordinate from the parsed values, and the name getters pick
 * the first usable of several identity fields.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;

import java.io.Serializable;

public class Device implements Serializable {
    public int id;
    public String imei;
    public String deviceName;
    public String carOwnerAndPlateNumber;//车牌号，没有显示设备名称或IMEI
    public String driverName;
    public String carOwnerNameCarPlateNumber;

    public String lat;
    public String lng;
    public MyLatLng latLng;
    public String icon;
    public String time;
    public String status;
    public String hbTime;
    public String consoleFlag = "";
    public String posType = "";
    public String speedType = "0";
    public String mcType = "";
    public String isSetTime = "";
    public String tripFlag = "";
    public String activationFlag = "0";
    public String expireFlag = "0";
    public String activeNum = "0";
    public String startupType;
    public boolean rvcFlag;
    public boolean rmonFlag;
    public boolean cameraFlag;
    public boolean photoFlag;
    public boolean videoFlag;
    public String longTimeRecordFlag;
    public int bitmap = 0;
    public String direction = "0";
    public MyMarker marker;

    private boolean isSelected;

    public String account = "";
    public String recordFlag = "0";
    public String locDesc = "";
    public String isBind = "0";
    public String shutDownStatus = "NORMAL";
    public String isOBDflag = "0";
    public String sim;
    public String orgName;
    public String mac;
    public String vehicleName;
    public String vehicleNumber;
    public String vehicleDeviceStatus;

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    /**
     * Any direction that is not a plain integer, such as "90.5" or null, gives 0.
     */
    public int getDirection() {
        int angle = 0;
        try {
            angle = Integer.valueOf(direction);
        } catch (Exception e) {
            angle = 0;
        }
        return angle;
    }

    public double latitudeAsDouble() {
        double vLatitude = 0;
        try {
            // Null or unparsable text throws inside the try and leaves 0.
            vLatitude = Double.parseDouble(this.lat);
        } catch (Exception e) {
        }
        return vLatitude;
    }

    public double longitudeAsDouble() {
        double vLatitude = 0;
        try {
            vLatitude = Double.parseDouble(this.lng);
        } catch (Exception e) {
        }
        return vLatitude;
    }

    /**
     * A 0 in either coordinate counts as no position and gives null; when both are set, each
     * coordinate is parsed twice.
     */
    public MyLatLng getMyLatLng() {
        return longitudeAsDouble() != 0 && latitudeAsDouble() != 0 ? new MyLatLng(latitudeAsDouble(), longitudeAsDouble()) : null;
    }

    public String getDeviceName() {
        // Only null falls back to imei; an empty deviceName is returned as is.
        return deviceName == null ? imei : deviceName;
    }

    public String getCarOwnerAndPlateNumber() {
        // Takes the first non-empty of the combined owner-plate field, the plate field and imei,
        // else deviceName even if empty; for example, "" and "ABC123" give "ABC123".
        return !TextUtils.isEmpty(carOwnerNameCarPlateNumber) ? carOwnerNameCarPlateNumber :
                !TextUtils.isEmpty(carOwnerAndPlateNumber) ? carOwnerAndPlateNumber :
                        !TextUtils.isEmpty(imei) ? imei : deviceName;
    }


    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
