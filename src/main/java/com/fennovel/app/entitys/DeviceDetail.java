/*
 * Detail record for one device. getSpeed turns status, speedType and speed into a localized label
 * or a km/h string. The name getter falls back from the owner-plate field to imei and then
 * deviceName.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.common.LanguageUtil;

public class DeviceDetail {
    public String imei;
    public String deviceName;
    public String acc;//ACC状态：[1.开,0.关]
    public String status;//设备状态：[0:未上报过,1:离线,2:在线]
    public String gpsTime;
    public String hbTime;
    public String gpsNum;//-1表示未安装GPS，0表示GPS未定位，其他表示在线可用
    public String idelTiem;
    public String speed = "";//速度
    public String speedType = "3";//0：表示速度为数值,1：正常,2:较快
    public String isSetTime = "";//1为已校准，0为未校准
    public String tripFlag = "";
    public String consoleFlag;
    public String posType = "";
    public String powerStatus = "";
    public String activationFlag = "0";//是否低水位
    public String expireFlag = "0";//是否过期
    public String electQuantity = "";//电量
    public String mcType = "";//设备类型
    public String isOBDflag = "";//是否OBD设备
    public String recordFlag;
    public String carOwnerNameCarPlateNumber;
    public boolean rvcFlag;
    public boolean rmonFlag;
    public boolean cameraFlag;
    public boolean photoFlag;
    public boolean videoFlag;
    public String surplusTime;
    public String accFlag;//毫秒


    public String getPowerStatus() {
        return powerStatus;
    }

    public void setPowerStatus(String powerStatus) {
        this.powerStatus = powerStatus;
    }

    public String getSpeed() {
        String vSpeed = "";
        // status has no default here, so it must be set before getSpeed is called, or
        // equalsIgnoreCase throws.
        if (status.equalsIgnoreCase("2")) {
            //在线
            if (!speedType.equals("0")) {

                // Online with a non-zero speedType shows a word for the category; values other
                // than 1, 2 and 3 leave the empty string.
                switch (speedType) {
                    case "1":
                        vSpeed = LanguageUtil.getInstance().getString("common_normal");
                        break;
                    case "2":
                        vSpeed = LanguageUtil.getInstance().getString("common_faster");
                        break;
                    case "3":
                        vSpeed = LanguageUtil.getInstance().getString("common_no");
                        break;
                }
            } else {
                // An empty or negative speed gives "0km/h", and a non-integer such as "12.5" makes
                // parseInt throw. For example, status "2", speedType "0" and speed "60" give
                // "60km/h".
                if (!speed.isEmpty() && Integer.parseInt(speed) >= 0) {
                    vSpeed = speed + "km/h";
                } else if (!speedType.equals("0")) {
                    vSpeed = LanguageUtil.getInstance().getString("common_no");
                } else {
                    vSpeed = 0 + "km/h";
                }
            }
        } else if (status.equalsIgnoreCase("1")) {
            //离线
            if (speedType.equals("0")) {
                vSpeed = 0 + "km/h";
            } else {
                vSpeed = LanguageUtil.getInstance().getString("common_no");
            }
        } else {
            // Any status other than "1" and "2", including "0" for never reported, is handled the
            // same as offline.
            if (!speedType.equals("0")) {
                vSpeed = LanguageUtil.getInstance().getString("common_no");
            } else {
                vSpeed = 0 + "km/h";
            }
        }
        return vSpeed;
    }

    public String getCarOwnerNameCarPlateNumber() {
        // For example, an empty owner-plate field and imei "8612" give "8612"; deviceName is used
        // only when both are empty.
        return !TextUtils.isEmpty(carOwnerNameCarPlateNumber) ? carOwnerNameCarPlateNumber :
                !TextUtils.isEmpty(imei) ? imei : deviceName;
    }
}
