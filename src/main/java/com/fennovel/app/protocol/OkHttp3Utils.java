package com.fennovel.app.protocol;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

/**
 * The one OkHttpClient of the request path. It keeps the server's session cookies per host until
 * clearSession (logout). Like every OkHttpClient it goes through the JVM's proxy settings.
 */
public class OkHttp3Utils {
    private static OkHttpClient mOkHttpClient;
    private static final Map<String, List<Cookie>> mCookies = new HashMap<String, List<Cookie>>();

    public static synchronized OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            mOkHttpClient = new OkHttpClient.Builder()
                    .cookieJar(new CookieJar() {
                        @Override
                        public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                            synchronized (mCookies) {
                                List<Cookie> stored = mCookies.get(url.host());
                                List<Cookie> merged = stored == null ? new ArrayList<Cookie>() : new ArrayList<Cookie>(stored);
                                for (Cookie cookie : cookies) {
                                    for (int i = merged.size() - 1; i >= 0; i--) {
                                        Cookie old = merged.get(i);
                                        if (old.name().equals(cookie.name()) && old.domain().equals(cookie.domain())
                                                && old.path().equals(cookie.path())) {
                                            merged.remove(i);
                                        }
                                    }
                                    merged.add(cookie);
                                }
                                mCookies.put(url.host(), merged);
                            }
                        }

                        @Override
                        public List<Cookie> loadForRequest(HttpUrl url) {
                            synchronized (mCookies) {
                                List<Cookie> cookies = mCookies.get(url.host());
                                return cookies == null ? new ArrayList<Cookie>() : cookies;
                            }
                        }
                    })
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return mOkHttpClient;
    }

    public static void clearSession() {
        synchronized (mCookies) {
            mCookies.clear();
        }
    }

    public static boolean isNetworkReachable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
