package com.belverio.bl.ble.common.utils;

import android.util.Log;

/**
 * Debug log of the BLE library; writes only while BleConfig's log switch is on.
 */
public class Dbug {

    private static final String HEAD = "BleLib";

    public static String getHeadStr() {
        return HEAD;
    }

    public static void d(String tag, String msg) {
        if (BleConfig.getInstance().isEnableLog()) {
            Log.d(HEAD + ":" + tag, String.valueOf(msg));
        }
    }
}
