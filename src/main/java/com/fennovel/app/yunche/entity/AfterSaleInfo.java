package com.fennovel.app.yunche.entity;

/**
 * After-sale contact of the user's service provider.
 */
public class AfterSaleInfo {
    private String contactName;
    private String email;
    private String adree;
    private String phone1;
    private String phone2;

    public String getContactName() {
        return contactName;
    }

    public String getEmail() {
        return email;
    }

    public String getAdree() {
        return adree;
    }

    public String getPhone1() {
        return phone1;
    }

    public String getPhone2() {
        return phone2;
    }
}
