package com.belverio.bl.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.Dbug;

import java.util.UUID;

/**
 * The GATT link BleManager binds to: connects to one device by address, enables notifications on
 * BleConfig's read characteristic, writes frames to its write characteristic, and tells BleManager
 * what happens by the broadcasts its receiver listens for.
 */
public class BleManagerControlService extends Service {

    public static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.example.bluetooth.le.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_CONNECT_FAILURE = "ACTION_GATT_CONNECT_FAILURE";
    public static final String ACTION_GATT_CONNECT_FAILURE_TIME_OUT = "ACTION_GATT_CONNECT_FAILURE_TIME_OUT";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.example.bluetooth.le.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA = "com.example.bluetooth.le.EXTRA_DATA";
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final IBinder mBinder = new LocalBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothGatt mBluetoothGatt;
    private String mAddress;
    private int mRetries;
    private boolean handDisconnect;
    private volatile boolean mLinked;

    public class LocalBinder extends Binder {
        public BleManagerControlService getService() {
            return BleManagerControlService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        close();
        return super.onUnbind(intent);
    }

    public boolean initialize() {
        BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = manager == null ? null : manager.getAdapter();
        return mBluetoothAdapter != null;
    }

    public boolean connect(String address) {
        mRetries = 0;
        return doConnect(address);
    }

    private boolean doConnect(String address) {
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            broadcast(ACTION_GATT_CONNECT_FAILURE);
            return false;
        }
        close();
        handDisconnect = false;
        mLinked = false;
        mAddress = address;
        BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
        mHandler.postDelayed(mConnectTimeOut, BleConfig.getInstance().getConnectTimeOut());
        return mBluetoothGatt != null;
    }

    /** A failed connection is tried again up to the configured count; only timeouts unless retry-all. */
    private void onConnectFailed(boolean timeOut) {
        mHandler.removeCallbacks(mConnectTimeOut);
        close();
        BleConfig config = BleConfig.getInstance();
        if ((timeOut || config.isConnectRetryAllTime()) && mRetries < config.getConnectRetryCount()) {
            mRetries++;
            Dbug.d("BleManagerControlService", "retry " + mRetries + " " + mAddress);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doConnect(mAddress);
                }
            }, config.getConnectRetryInterval());
        } else {
            broadcast(timeOut ? ACTION_GATT_CONNECT_FAILURE_TIME_OUT : ACTION_GATT_CONNECT_FAILURE);
        }
    }

    private final Runnable mConnectTimeOut = new Runnable() {
        @Override
        public void run() {
            onConnectFailed(true);
        }
    };

    public void disconnect() {
        handDisconnect = true;
        mHandler.removeCallbacksAndMessages(null);
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /** True when the last disconnect was asked for by the app. */
    public boolean isHandDisconnect() {
        return handDisconnect;
    }

    public void close() {
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    public boolean writeStringToGatt(byte[] data) {
        BluetoothGattCharacteristic characteristic = characteristic(BleConfig.getInstance().getWriteUuid());
        if (characteristic == null || data == null) {
            Dbug.d("BleManagerControlService", "write: no link or no data");
            return false;
        }
        characteristic.setValue(data);
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    private BluetoothGattCharacteristic characteristic(UUID uuid) {
        if (mBluetoothGatt == null || uuid == null || BleConfig.getInstance().getServiceUuid() == null) {
            return null;
        }
        BluetoothGattService service = mBluetoothGatt.getService(BleConfig.getInstance().getServiceUuid());
        return service == null ? null : service.getCharacteristic(uuid);
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                mHandler.removeCallbacks(mConnectTimeOut);
                mLinked = true;
                broadcast(ACTION_GATT_CONNECTED);
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (status != BluetoothGatt.GATT_SUCCESS && !handDisconnect && !mLinked) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onConnectFailed(false);
                        }
                    });
                } else {
                    mLinked = false;
                    broadcast(ACTION_GATT_DISCONNECTED);
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            BluetoothGattCharacteristic read = characteristic(BleConfig.getInstance().getReadUuid());
            if (read != null) {
                gatt.setCharacteristicNotification(read, true);
                BluetoothGattDescriptor descriptor = read.getDescriptor(CLIENT_CONFIG);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    gatt.writeDescriptor(descriptor);
                }
            }
            broadcast(ACTION_GATT_SERVICES_DISCOVERED);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            Intent intent = new Intent(ACTION_DATA_AVAILABLE);
            intent.putExtra(EXTRA_DATA, characteristic.getValue());
            send(intent);
        }
    };

    private void broadcast(String action) {
        send(new Intent(action));
    }

    private void send(Intent intent) {
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }
}
