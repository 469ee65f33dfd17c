package com.fennovel.app.common;

/**
 *
 * jimihttpcrypto的appkey secret
 */
public final class C2 {

    /**
     * Duplicates the pair in C.key; editing one leaves the other unchanged.
     */
    public static final class key {

        public static final String JIMIHTTPCRYPTO_APPKEY = "YOUR_APP_KEY";
        public static final String JIMIHTTPCRYPTO_SECRET = "YOUR_APP_SECRET";
    }

}
