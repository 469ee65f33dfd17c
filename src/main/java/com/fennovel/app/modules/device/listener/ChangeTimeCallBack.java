package com.fennovel.app.modules.device.listener;

/**
 * Told by DevicePointActivity whether the time range may be changed now.
 */
public interface ChangeTimeCallBack {
    void ChangeTime(boolean enable);
}
