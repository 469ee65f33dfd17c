package com.belverio.bl.ble.common.utils;

import java.util.UUID;

/**
 * Settings of the BLE library, set once by the app (chained setters) and read by BleManager and
 * BleManagerControlService. Times are in milliseconds.
 */
public class BleConfig {

    private static final BleConfig INSTANCE = new BleConfig();

    private boolean enableLog;
    private UUID serviceUuid;
    private UUID readUuid;
    private UUID writeUuid;
    private UUID[] serviceUuids;
    private long scanTimeout = 10 * 1000;
    private long connectTimeOut = 10 * 1000;
    private boolean connectRetryAllTime;
    private int connectRetryCount;
    private long connectRetryInterval = 1000;
    private long sendCmdTimeOut = 5 * 1000;
    /** Scan filters: a device MAC, or device names (compared loosely when mFuzzy). */
    private String mDeviceMac;
    private String[] mDeviceNames;
    private boolean mFuzzy;

    public static BleConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public BleConfig setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    public UUID getServiceUuid() {
        return serviceUuid;
    }

    public BleConfig setServiceUuid(UUID serviceUuid) {
        this.serviceUuid = serviceUuid;
        return this;
    }

    public UUID getReadUuid() {
        return readUuid;
    }

    public BleConfig setReadUuid(UUID readUuid) {
        this.readUuid = readUuid;
        return this;
    }

    public UUID getWriteUuid() {
        return writeUuid;
    }

    public BleConfig setWriteUuid(UUID writeUuid) {
        this.writeUuid = writeUuid;
        return this;
    }

    public UUID[] getServiceUuids() {
        return serviceUuids;
    }

    public BleConfig setServiceUuids(UUID[] serviceUuids) {
        this.serviceUuids = serviceUuids;
        return this;
    }

    public long getScanTimeout() {
        return scanTimeout;
    }

    public BleConfig setScanTimeout(long scanTimeout) {
        this.scanTimeout = scanTimeout;
        return this;
    }

    public long getConnectTimeOut() {
        return connectTimeOut;
    }

    public BleConfig setConnectTimeOut(long connectTimeOut) {
        this.connectTimeOut = connectTimeOut;
        return this;
    }

    /** True: every failed connection is retried; false: only one that timed out. */
    public boolean isConnectRetryAllTime() {
        return connectRetryAllTime;
    }

    public BleConfig setConnectRetryAllTime(boolean connectRetryAllTime) {
        this.connectRetryAllTime = connectRetryAllTime;
        return this;
    }

    public int getConnectRetryCount() {
        return connectRetryCount;
    }

    public BleConfig setConnectRetryCount(int connectRetryCount) {
        this.connectRetryCount = connectRetryCount;
        return this;
    }

    public long getConnectRetryInterval() {
        return connectRetryInterval;
    }

    public BleConfig setConnectRetryInterval(long connectRetryInterval) {
        this.connectRetryInterval = connectRetryInterval;
        return this;
    }

    public long getSendCmdTimeOut() {
        return sendCmdTimeOut;
    }

    public BleConfig setSendCmdTimeOut(long sendCmdTimeOut) {
        this.sendCmdTimeOut = sendCmdTimeOut;
        return this;
    }

    public String getmDeviceMac() {
        return mDeviceMac;
    }

    public String[] getmDeviceNames() {
        return mDeviceNames;
    }

    public boolean ismFuzzy() {
        return mFuzzy;
    }

    public BleConfig setmDeviceMac(String mDeviceMac) {
        this.mDeviceMac = mDeviceMac;
        return this;
    }

    public BleConfig setmDeviceNames(String[] mDeviceNames) {
        this.mDeviceNames = mDeviceNames;
        return this;
    }

    public BleConfig setmFuzzy(boolean mFuzzy) {
        this.mFuzzy = mFuzzy;
        return this;
    }
}
