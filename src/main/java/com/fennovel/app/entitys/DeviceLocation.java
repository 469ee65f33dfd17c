/*
 * Live location snapshot for a device that also formats itself for display. getIdelTiem turns the
 * stationary time into a day, hour or minute label, and getSpeed builds a speed label from status
 * and speedType. The coordinate and direction helpers parse the string fields and fall back to 0.
 */
package com.fennovel.app.entitys;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

import java.util.List;

public class DeviceLocation {
    public String accFlag = "";//毫秒
    public String acc;//ACC状态：[1.开,0.关]
    public String lat;
    public String lng;
    public String locDesc = "";
    public String posType = "";
    public String direction = "0";
    public String gpsSpeed = "";//速度
    public String status = "";//实时状态：[0:未上报过,1:离线,2:在线]
    public String idelTiem;//静止时间(时间戳)
    public String time;
    public String lastTime;
    public String gpsNum = "0";//卫星颗数
    public List<Track> gpsPoint;
    public String speedType = "3";//状态为0时，此字段为0表示速度为数值,1：正常,2:较快
    public String icon;
    public String imei;
    public String plateNum;
    public String addres;

    public String getIdelTiem() {
        String idelTiemStr = "";
        // The literal string "null" is treated like a missing value; any other non-numeric text
        // makes parseLong throw.
        if (idelTiem != null && !idelTiem.isEmpty() && !idelTiem.equals("null")) {
            long idelTiemMils = Long.parseLong(idelTiem);
            long dayMils = 24 * 60 * 60 * 1000;
            long hourMils = 1 * 60 * 60 * 1000;
            long minuteMils = 1 * 60 * 1000;
            // Comparisons are strict, so exactly one day, one hour or one minute, and anything up
            // to one minute, match no branch and give an empty string. For example, 7,200,001 ms
            // gives 2 plus the hour unit.
            if (idelTiemMils > dayMils) {//大于1天
                idelTiemStr = idelTiemMils / dayMils + LanguageUtil.getInstance().getString("command_day");
            } else if (dayMils > idelTiemMils && idelTiemMils > hourMils) {//<1天并大于1小时
                idelTiemStr = idelTiemMils / hourMils + LanguageUtil.getInstance().getString("command_hour");
            } else if (hourMils > idelTiemMils && idelTiemMils > minuteMils) {//小于1小时大于1分钟
                idelTiemStr = idelTiemMils / minuteMils + LanguageUtil.getInstance().getString("command_minute");
            }
        }
        return idelTiemStr;
    }

    public double latitudeAsDouble() {
        double vLatitude = 0;
        try {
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

    public MyLatLng getMyLatLng() {
        // Null when either coordinate parses to 0, which also covers missing or unparsable lat and
        // lng.
        return longitudeAsDouble() != 0 && latitudeAsDouble() != 0 ? new MyLatLng(latitudeAsDouble(), longitudeAsDouble()) : null;
    }

    public String getSpeed() {
        String vSpeed = "";
        // status defaults to "", which falls to the last branch; status "2" with speedType "0" and
        // gpsSpeed "45" gives "45km/h".
        if (status.equalsIgnoreCase("2")) {
            //在线
            if (!speedType.equals("0")) {

                // Online with a speedType other than "0", "1", "2" or "3" leaves the empty string.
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
                // A non-integer gpsSpeed such as "12.5" makes parseInt throw; negative values show
                // as "0km/h".
                if (!gpsSpeed.isEmpty() && Integer.parseInt(gpsSpeed) >= 0) {
                    vSpeed = gpsSpeed + "km/h";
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
            if (speedType.equals("0")) {
                vSpeed = 0 + "km/h";
            } else {
                vSpeed = LanguageUtil.getInstance().getString("common_no");
            }
        }
        return vSpeed;
    }

    public int getDirection() {
        int angle = 0;
        try {
            // A non-integer or null direction yields 0.
            angle = Integer.valueOf(direction);
        } catch (Exception e) {
            angle = 0;
        }
        return angle;
    }
}
