// Stand-in for Huawei Mobile Services (com.huawei.hms.api.HuaweiApiClient): a plain push stand-in.
// No HMS is reached: connect() marks the client connected and reports onConnected on the main thread.
package com.huawei.hms.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class HuaweiApiClient {

    public interface ConnectionCallbacks {
        void onConnected();

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    /** An API a client is built with (HuaweiPush.PUSH_API). */
    public static class Api {
        public final String name;

        public Api(String pName) {
            name = pName;
        }
    }

    private final List<Api> mApis;
    private final List<ConnectionCallbacks> mCallbacks;
    private boolean mConnected;

    private HuaweiApiClient(Builder pBuilder) {
        mApis = pBuilder.apis;
        mCallbacks = pBuilder.callbacks;
    }

    public void connect() {
        if (mConnected) {
            return;
        }
        mConnected = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (ConnectionCallbacks c : mCallbacks) {
                    c.onConnected();
                }
            }
        });
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public boolean isConnecting() {
        return false;
    }

    public boolean hasApi(Api pApi) {
        return mApis.contains(pApi);
    }

    public static class Builder {
        final List<Api> apis = new ArrayList<Api>();
        final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();

        public Builder(Context pContext) {
        }

        public Builder addApi(Api pApi) {
            apis.add(pApi);
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks pCallbacks) {
            callbacks.add(pCallbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener pListener) {
            // The stand-in never fails to connect.
            return this;
        }

        public HuaweiApiClient build() {
            return new HuaweiApiClient(this);
        }
    }
}
