package com.fennovel.app.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user as the server sends it. GlobalData saves the id under "userId", so that name
 * is read back into id too.
 */
public class UserInfo {
    @SerializedName(value = "id", alternate = {"userId"})
    public String id;
    public String loginUser;
    public String userName;
    public String name;
    public String email;
    public String userTel;
    public String language;
    public String timeZones;
    public String userType;
    public String parentFlag;
    public String companyName;
    public String loginToken;
    public String orgId;
    /** Given at login by phone and code; sent back as the code to log in again (token refresh). */
    public String refreshToken;
    public boolean firstLogin;

    public String getToken() {
        return loginToken;
    }

    public String getUserId() {
        return id;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public boolean isFirstLogin() {
        return firstLogin;
    }

    public String filterNull(String value) {
        return value == null ? "" : value;
    }
}
