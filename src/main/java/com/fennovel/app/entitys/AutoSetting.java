package com.fennovel.app.entitys;

/**
 * Auto-lock setting of a vehicle: startupType "0"/"1", bluetoothStatus "1" on.
 */
public class AutoSetting {
    public String startupType;
    public String bluetoothStatus;
}
