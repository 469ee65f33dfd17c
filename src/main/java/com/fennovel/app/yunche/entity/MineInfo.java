package com.fennovel.app.yunche.entity;

import java.io.Serializable;

/**
 * The user's profile: sex "1"/"2".
 */
public class MineInfo implements Serializable {
    private String userName;
    private String userTel;
    private String sex;
    private String birthDay;
    private String headImage;

    public String getUserName() {
        return userName;
    }

    public String getUserTel() {
        return userTel;
    }

    public String getSex() {
        return sex;
    }

    public String getBirthDay() {
        return birthDay;
    }

    public void setBirthDay(String birthDay) {
        this.birthDay = birthDay;
    }

    public String getHeadImage() {
        return headImage;
    }
}
