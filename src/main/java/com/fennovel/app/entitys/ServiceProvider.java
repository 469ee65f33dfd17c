package com.fennovel.app.entitys;

/**
 * The user's service provider.
 */
public class ServiceProvider {
    public String orgName;
    public String orgTel;
}
