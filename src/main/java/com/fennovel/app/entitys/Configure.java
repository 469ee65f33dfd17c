package com.fennovel.app.entitys;

/**
 * The user's message settings, each as text ("0"/"1" for switches).
 */
public class Configure {
    public String message;
    public String dayall;
    public String startTime;
    public String endTime;
    public String sound;
    public String shock;
    public String language;
    public String timeZones;
    public String isltAuto;
    public String promptTone;
}
