package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * A device in an organisation group.
 */
public class OrganizeDetail implements Serializable {
    public String imei;
    public String deviceName;
    public String vehicleIcon;
    public String status;
    public String shutDownStatus;
    public String appFlag;
}
