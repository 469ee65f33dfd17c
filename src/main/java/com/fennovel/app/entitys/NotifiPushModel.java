/*
 * Serializable push notification payload whose public string fields all start empty, so an unset
 * field reads as "" rather than null.
 */
package com.fennovel.app.entitys;

import java.io.Serializable;

public class NotifiPushModel implements Serializable {
    /**
     * extras has no default and stays null until setExtras is called, unlike the public fields.
     */
    private String extras;

    public String imei = "";
    public String statusName = "";
    public String devName = "";
    public String type = "";
    public String pusher = "";
    public String pushTime = "";
    public String soundName = "";
    public String message = "";
    public String title = "";
    public String clickUrl = "";
    public String id = "";
    public String startTime = "";
    public String endTime = "";

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;

    }

}
