// Stand-in for Huawei Mobile Services: no error of the plain push stand-in is one the user can resolve.
package com.huawei.hms.api;

import android.app.Activity;

public class HuaweiApiAvailability {
    private static final HuaweiApiAvailability INSTANCE = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return INSTANCE;
    }

    public boolean isUserResolvableError(int pErrorCode) {
        return false;
    }

    public void resolveError(Activity pActivity, int pErrorCode, int pRequestCode) {
    }
}
