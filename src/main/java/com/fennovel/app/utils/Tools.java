package com.fennovel.app.utils;

import android.content.Context;
import android.provider.Settings;

public class Tools {

    public static String getAndroidId(Context pContext) {
        return Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
