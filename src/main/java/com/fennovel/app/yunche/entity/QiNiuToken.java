package com.fennovel.app.yunche.entity;

/**
 * Upload token for the file store and the address uploads are read from.
 */
public class QiNiuToken {
    private String token;
    private String bucketnameUrl;

    public String getToken() {
        return token;
    }

    public String getBucketnameUrl() {
        return bucketnameUrl;
    }
}
