package com.fennovel.app.modules.device.listener;

/**
 * Told by DevicePointActivity when the user picks another device: its name, or its IMEI when it
 * has no name.
 */
public interface ChangeDeviceCallBack {
    void ChangeDevice(String pDevice);
}
