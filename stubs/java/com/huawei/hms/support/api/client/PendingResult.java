// Stand-in for Huawei Mobile Services: a result handed to its callback on the main thread.
package com.huawei.hms.support.api.client;

import android.os.Handler;
import android.os.Looper;

public class PendingResult<R> {
    private final R mResult;

    public PendingResult(R pResult) {
        mResult = pResult;
    }

    public void setResultCallback(final ResultCallback<R> pCallback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                pCallback.onResult(mResult);
            }
        });
    }
}
