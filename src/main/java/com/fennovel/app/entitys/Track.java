/*
 * A single location record: coordinates, source type, speed class, address and time fields. Helper
 * methods turn the record into a map point, a drawable resource for its source type and a
 * localized speed label.
 */
package com.fennovel.app.entitys;

import android.text.TextUtils;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.map.MyLatLng;

public class Track {
    public int enabledFlag;
    public double lng;
    public double lat;
    public String posMethod;
    public String gateTime;
    public String direction;
    public String gpsSpeed = "";
    public String gpsTime = "";
    public String posType = ""; //GPS / LBS / WIFI
    public String speedType = "0";
    public String addr = "";
    public String startTime;
    public String endTime;
    public String durSecond;

    public MyLatLng myLatLng(){
        // A zero latitude or longitude counts as no position, so points exactly on the equator or
        // prime meridian also return null.
        if(lat!=0&&lng!=0){
            return new MyLatLng(lat,lng);
        }else{
            return null;
        }
    }


    /**
     * Returns a drawable resource id, matched case-insensitively, and 0 when posType is empty or
     * is not one of the three known values.
     */
    public int getPosType() {
        int type = 0;
        if (!TextUtils.isEmpty(posType)) {
            if (posType.equalsIgnoreCase("GPS")) {
                type = R.drawable.ic_locatiom_gps;
            } else if (posType.equalsIgnoreCase("LBS")) {
                type = R.drawable.ic_locatiom_lbs;
            } else if (posType.equalsIgnoreCase("WIFI")) {
                type = R.drawable.ic_locatiom_wifi;
            }
        }
        return type;
    }

    public String getSpeed() {
        String vSpeed = "";
        // speedType must not be null; it starts as "0". "0" and any code other than "1" to "3"
        // give an empty label.
        if (!speedType.equals("0")) {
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
        }
        return vSpeed;
    }
}
