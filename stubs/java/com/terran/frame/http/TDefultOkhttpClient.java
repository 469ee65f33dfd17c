package com.terran.frame.http;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Stand-in for the com.terran.frame framework: the OkHttpClient settings T.http() works with (and
 * the app context its downloads report to). Like every OkHttpClient it follows the JVM's proxy
 * settings.
 */
public class TDefultOkhttpClient {
    private final Context mContext;
    private int mConnectTimeout = 30;
    private OkHttpClient mClient;

    public TDefultOkhttpClient(Context context) {
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public void setmConnectTimeout(int seconds) {
        mConnectTimeout = seconds;
        mClient = null;
    }

    Context getContext() {
        return mContext;
    }

    synchronized OkHttpClient getClient() {
        if (mClient == null) {
            mClient = new OkHttpClient.Builder().connectTimeout(mConnectTimeout, TimeUnit.SECONDS).build();
        }
        return mClient;
    }
}
