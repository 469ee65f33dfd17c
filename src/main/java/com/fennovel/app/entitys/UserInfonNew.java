package com.fennovel.app.entitys;

/**
 * A logged-in user of the newer login.
 */
public class UserInfonNew {
    private String userId;
    private String token;
    private boolean isFirstLogin;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public boolean isIsFirstLogin() {
        return isFirstLogin;
    }
}
