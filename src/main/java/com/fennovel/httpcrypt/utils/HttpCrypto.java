package com.fennovel.httpcrypt.utils;

import android.content.Context;

import com.fennovel.md5.MD5Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request parameters: the MD5 (upper-case hex) of secret + each name and value, sorted by
 * name + secret (md5, the one sign method the callers ask for). "sign" itself and null values are left out.
 */
public class HttpCrypto {
    /** The app's own secret, used by signTopRequest2. */
    private static final String APP_SECRET = "YOUR_APP_SECRET";
    private static HttpCrypto sInstance;

    private HttpCrypto() {
    }

    public static synchronized HttpCrypto getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new HttpCrypto();
        }
        return sInstance;
    }

    public String signTopRequest2(Map<String, String> params) {
        return signRequest(params, APP_SECRET, "md5");
    }

    public String signRequest(Map<String, String> params, String secret, String signMethod) {
        StringBuilder text = new StringBuilder(secret);
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (!"sign".equals(entry.getKey()) && entry.getValue() != null) {
                text.append(entry.getKey()).append(entry.getValue());
            }
        }
        text.append(secret);
        try {
            return MD5Utils.encryption(text.toString()).toUpperCase();
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
