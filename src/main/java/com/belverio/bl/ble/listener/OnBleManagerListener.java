package com.belverio.bl.ble.listener;

import android.bluetooth.BluetoothDevice;

/**
 * What BleManager reports to its listeners.
 */
public interface OnBleManagerListener {

    void bluetoothOn();

    void bluetoothOff();

    void startScanDevice();

    void endScanDevice();

    /** isHandDisconnect: true when the app itself asked to disconnect. */
    void disconnect(boolean isHandDisconnect);

    void connectionSuccess();

    /** A reply from the device as upper-case hex text. */
    void getData(String hexData);

    void scanTimeOut();

    void searchBleDevice(BluetoothDevice device);

    /** isTimeOut: true when the connection was not made in BleConfig's connect time. */
    void connectionFailed(boolean isTimeOut);

    /** The code of a command whose reply did not come in BleConfig's send time. */
    void cmdTimeTimeOut(int code);
}
