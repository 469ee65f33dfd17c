// Stand-in for Huawei Mobile Services: why a connection failed (see HuaweiApiClient).
package com.huawei.hms.api;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int pErrorCode) {
        mErrorCode = pErrorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
