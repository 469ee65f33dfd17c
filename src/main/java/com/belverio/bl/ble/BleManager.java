/*
 * Wraps the Android Bluetooth adapter and a bound BleManagerControlService behind one process-wide
 * instance, which passes events out to a static list of OnBleManagerListener callbacks. Scanning
 * runs through the LE scan callback, which drops repeat addresses and filters the rest by the MAC
 * or name rules in BleConfig; two delayed Runnables on the Handler report timeouts and stop the
 * scan. Connection, disconnection and incoming data arrive as broadcasts to mReceiver, which turns
 * them into listener calls; data is hex-encoded, handed to listeners, then used to cancel pending
 * command timeouts. Commands go out through write to the service, and each send posts a delayed
 * Handler message whose what code reaches listeners as cmdTimeTimeOut unless a matching reply
 * removes it first. getInstance must run before listeners are added, and the service must have
 * bound before connect or write can reach the device.
 */
package com.belverio.bl.ble;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.Dbug;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.belverio.bl.ble.common.utils.VersionTool;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.belverio.bl.ble.menggou.utils.CmdConstants;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class BleManager {

    /**
     * Created once by getInstance and never reset, not even by close, so every later getInstance
     * call returns this object and ignores its context argument.
     */
    private static BleManager uniqueInstance = null;
    /**
     * Static and shared by all callers; it is null until the first getInstance call, so listeners
     * added before then are silently dropped.
     */
    private static List<OnBleManagerListener> mListOnBleManagerListener;
    private static final String TAG = Dbug.getHeadStr();
    private BleManagerControlService mBluetoothLeService = null;
    private Context mActivity;
    protected Intent mBtServiceIntent = null;
    protected BluetoothAdapter mBtAdapter = null;
    //当前连接的设备对象
    protected BluetoothDevice mCurrentDevice;
    /**
     * Devices seen during the current scan, before any name or MAC filtering; searchDevice resets
     * it to null and the scan callback creates it lazily, so null and empty both mean nothing was
     * seen.
     */
    private ArrayList<BluetoothDevice> mDevices = null;
    /**
     * isScanning stops a second searchDevice from starting another scan until cancelDiscovery
     * clears it; ishavedevice records whether any device passed the getDevice filter since the
     * last searchDevice.
     */
    private boolean isScanning = false;
    private boolean ishavedevice = false;
    private Runnable temRunnable, temCanselScaneRunnable;
    // Timeout code of the command sendHexStringCmd wrote last; null until one is sent.
    private Integer mHexCmdTimeOutCode;

    /**
     * Built with no Looper argument, so it runs on the thread that created the instance. Its
     * messages carry only a timeout code in what, and any message that reaches handleMessage is a
     * command whose reply never arrived, reported to every listener with that code.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            for (int j = 0; j < mListOnBleManagerListener.size(); j++) {
                mListOnBleManagerListener.get(j).cmdTimeTimeOut(msg.what);
            }
        }
    };


    /**
     * The listener list is assigned after the constructor returns; the constructor only registers
     * callbacks and binds the service, and those callbacks run later, by which time the list
     * exists.
     */
    public static BleManager getInstance(Context context) {
        if (uniqueInstance == null) {
            uniqueInstance = new BleManager(context);
            mListOnBleManagerListener = new ArrayList<>();
        }
        return uniqueInstance;
    }

    private BleManager(Context context) {

        // On releases the VersionTool check reports as below 4.3 nothing is set up: mActivity,
        // mBtAdapter, the runnables and the scan callback stay null, and methods with the same
        // check return -1.
        if (!VersionTool.isUnder4_3()) {
            mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

                @Override
                public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                    // Scan results repeat for the same device, so only the first sighting of each
                    // address is recorded and passed to getDevice for filtering.
                    if (!checkAddressExist(device)) {
                        if (mDevices == null) {
                            mDevices = new ArrayList<>();
                        }
                        mDevices.add(device);
                        getDevice(device);
                    }
                }
            };
            Log.i(TAG, "BTManager new");
            // Only the application context is kept, so an Activity passed in is not retained;
            // mActivity must be set before the next line because getBluetoothAdapter reads it
            // through getContext.
            mActivity = context.getApplicationContext();
            mBtAdapter = getBluetoothAdapter();

            temRunnable = new Runnable() {

                @Override
                public void run() {

                    // Reports a timeout only when no device passed the getDevice filter; it does
                    // not stop the scan, which keeps running until cancelDiscovery.
                    if (!ishavedevice) {
                        for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                            mListOnBleManagerListener.get(i).scanTimeOut();
                        }
                    }

                }
            };
            temCanselScaneRunnable = new Runnable() {

                @Override
                public void run() {

                    // Checks the raw list, so a scan that saw devices which all failed the filter
                    // is not a timeout here. scanLeDevice posts this before searchDevice posts
                    // temRunnable with the same delay, so this runs no later than that one, and
                    // its cancelDiscovery then removes temRunnable.
                    if (mDevices == null || mDevices.size() == 0) {
                        for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                            mListOnBleManagerListener.get(i).scanTimeOut();
                        }
                    }

                    cancelDiscovery();
                }
            };
            this.mBtServiceIntent = new Intent(mActivity, BleManagerControlService.class);
            startConnectBtService();
            // A fresh filter is passed, so the receiver hears only the actions registerBluetooth
            // adds.
            registerBluetooth(new IntentFilter());
            isScanning = false;

            Log.d(TAG, "acsUtility 1");
            if (this.mBtAdapter == null) {
                Log.d(TAG, "error,mBtAdapter == null");
            }
        }
    }

    private synchronized int startConnectBtService() {

        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            // startService keeps the service alive apart from the binding; stopConnectBtService
            // undoes both.
            mActivity.startService(mBtServiceIntent);
            // Binding is asynchronous: mBluetoothLeService stays null until
            // mConn.onServiceConnected runs, so connect or write called right after construction
            // finds no service.
            mActivity.bindService(mBtServiceIntent, mConn, Context.BIND_AUTO_CREATE);
            return 1;
        }
    }

    private int stopConnectBtService() {
        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            try {
                // Both calls share one try, so if unbindService throws, for example when not
                // bound, stopService is skipped; the exception is only logged and the method still
                // returns 1.
                mActivity.unbindService(mConn);
                mActivity.stopService(mBtServiceIntent);
            } catch (Exception e) {
                Dbug.d("BleManager", "Exception:"+e.toString());
            }

            return 1;
        }

    }

    private final ServiceConnection mConn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The service is stored even when initialize fails, so later connect and write calls
            // still go to it.
            mBluetoothLeService = ((BleManagerControlService.LocalBinder) service)
                    .getService();
            if (!mBluetoothLeService.initialize()) {
                Log.e(TAG, "Unable to initialize Bluetooth");
            }

        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // Called when the service's process is lost, not on unbind; close clears the field
            // itself.
            mBluetoothLeService = null;
        }

    };

    public int connect(String address) {

        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            try {

                // Returns 1 on every supported release whether or not a connect was issued; the
                // outcome comes only through listener callbacks. mCurrentDevice is set so the
                // ACL-disconnect branch of mReceiver can match this address; an invalid address
                // makes getRemoteDevice throw, which is logged and leaves mCurrentDevice
                // unchanged.
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.connect(address);
                    mCurrentDevice = mBtAdapter.getRemoteDevice(address);
                } else {
                    // With no bound service, listeners are told the connection failed, with false
                    // as for an ordinary GATT failure rather than a timeout.
                    Dbug.d("BleManager", "mBluetoothLeService.connect  else mBluetoothLeService null");
                    for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                        mListOnBleManagerListener.get(i).connectionFailed(false);
                    }
                }
            } catch (Exception e) {
                Dbug.d(getClass().getSimpleName(), "==connect==false==Exception e==" + e);
            }
            return 1;
        }
    }

    public int disconnect() {
        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            // Any failure is logged and ignored; scanLeDevice calls this before every scan whether
            // or not a link exists.
            try {
                if (mBluetoothLeService != null) {
                    mBluetoothLeService.disconnect();
                }
            } catch (Exception e) {

                Dbug.d("cancelConnectBt", "=此异常可忽略,用于扫描前断开蓝牙色设备,以防外部调用没有断开蓝牙连接==disconnect==Exception==" + e);
            }
            return 1;
        }

    }

    private int write(byte[] data) {
        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            // Gives -1 when the service is not bound, so data written before onServiceConnected or
            // after close is dropped.
            if (mBluetoothLeService != null) {
                mBluetoothLeService.writeStringToGatt(data);
                return 1;
            } else {
                return -1;
            }
        }

    }

    /**
     * 释放所有资源
     */
    public int close() {
        if (VersionTool.isUnder4_3()) {

            return -1;
        } else {

            // Unbinds and stops the service and forgets the current device, but leaves the
            // broadcast receiver registered and the singleton in place; unregisterBluetooth undoes
            // the receiver.
            Dbug.d("BleManager", "close");
            stopConnectBtService();
            mBluetoothLeService = null;
            mCurrentDevice = null;
            return 1;
        }

    }

    public boolean isEnabled() {
        return this.mBtAdapter.isEnabled();
    }

    /**
     * Returns the same adapter-enabled flag as isEnabled; isScanning is not consulted, so it says
     * nothing about a running scan.
     */
    public boolean isSearch() {
        return this.mBtAdapter.isEnabled();
    }


    /**
     * True only when the adapter is on and its scan mode is connectable and discoverable; the
     * else-if is the plain negation, so every other case leaves false.
     */
    public boolean isDiscovery() {
        boolean state = false;
        if (this.mBtAdapter.isEnabled()) {
            if (this.mBtAdapter.getScanMode() == BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                state = true;
            } else if (this.mBtAdapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
                state = false;
            }
        }
        return state;
    }


    public boolean enable() {
        return this.mBtAdapter.enable();
    }

    public boolean disable() {
        return this.mBtAdapter.disable();
    }

    public Context getContext() {
        return this.mActivity;
    }

    public Handler getHandler() {
        return mHandler;
    }


    /**
     * Each non-empty packet is hex-encoded, so bytes 06 02 become "0602", given to every listener,
     * and only then checked against pending command timeouts. A null or empty payload reaches no
     * listener and cancels no timeout; it goes out as a broadcast with both extras set to the text
     * "null", under an action this receiver does not register.
     */
    private void dealWithReturnData(byte[] mData) {


        String data = null;

        if (mData != null && mData.length > 0) {

            data = TypeConvert.bytesToHexString(mData);
            for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                mListOnBleManagerListener.get(i).getData(data);
            }

            judgeWetherCancelCmdTimeOut(data);

        } else {
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("data1", "null");

            intent.putExtra("data2", "null");

            intent.setAction("com.example.sayhi2");
            mActivity.sendBroadcast(intent);

        }


    }

    /**
     * 注册蓝牙接口
     */
    public void registerBluetooth(IntentFilter filter) {
        Log.i(TAG, "registerBluetooth()");
        // Actions are appended to whatever the caller's filter already holds. The ACTION_FOUND and
        // discovery started or finished branches in mReceiver run only if the caller's filter
        // carries those actions, since they are not added here.
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        filter.addAction("com.example.bluetooth.le.ACTION_GATT_CONNECTED");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED");
        filter.addAction("ACTION_GATT_CONNECT_FAILURE");
        filter.addAction("ACTION_GATT_CONNECT_FAILURE_TIME_OUT");
        filter.addAction("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED");
        filter.addAction("com.example.bluetooth.le.ACTION_DATA_AVAILABLE");
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        filter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        // From Android 13 a runtime receiver must declare whether it is exported; not exported
        // means broadcasts from other apps are not delivered, so the custom GATT actions must be
        // sent from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mActivity.registerReceiver(this.mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(this.mReceiver, filter);
        }
    }

    public void unregisterBluetooth() {
        try {
            // unregisterReceiver throws when the receiver is not registered, as on a second call;
            // that is logged and ignored.
            mActivity.unregisterReceiver(this.mReceiver);
        } catch (Exception e) {
            Dbug.d("BleManager", "Exception:"+e.toString());
        }
    }

    /**
     * 隐式定制广播接收器
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Listeners hear only the final ON and OFF states; the turning-on and turning-off
            // transitions fall to default and are dropped.
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {

                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);

                switch (state) {
                    case BluetoothAdapter.STATE_ON:

                        for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                            mListOnBleManagerListener.get(i).bluetoothOn();
                        }

                        break;
                    case BluetoothAdapter.STATE_OFF:

                        for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                            mListOnBleManagerListener.get(i).bluetoothOff();
                        }


                        break;
                    default:
                        break;
                }
            } else if (action.equals(BluetoothDevice.ACTION_FOUND)) {

                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                getDevice(device);

            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_STARTED)) {
                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    mListOnBleManagerListener.get(i).startScanDevice();
                }
            } else if (action.equals(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)) {
                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    mListOnBleManagerListener.get(i).endScanDevice();
                }
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_CONNECTED")) {

                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    mListOnBleManagerListener.get(i).connectionSuccess();
                }
                Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECTED=");
            } else if (action.equals("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED")) {
                // The service's hand-disconnect flag tells listeners whether disconnect() caused
                // this; it is read when the broadcast arrives, so the service must still be bound
                // then.
                Dbug.d("BleManager", "====mReceiver=ACTION_GATT_DISCONNECTED=");
                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    //传入手动断开标志,区别于意外断开
                    mListOnBleManagerListener.get(i).disconnect(mBluetoothLeService.isHandDisconnect());
                }
                Dbug.d("==BleManager==", "是否手动断开:" + mBluetoothLeService.isHandDisconnect());
            } else if (action.equals("ACTION_GATT_CONNECT_FAILURE")) {

                Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECT_FAILURE=");
                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    mListOnBleManagerListener.get(i).connectionFailed(false);
                }
                Dbug.d("==BleManager==", "连接失败==");
            } else if (action.equals("ACTION_GATT_CONNECT_FAILURE_TIME_OUT")) {

                Dbug.d("BleManager", "====mReceiver=ACTION_GATT_CONNECT_FAILURE_TIME_OUT=");
                for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                    mListOnBleManagerListener.get(i).connectionFailed(true);
                }
                Dbug.d("==BleManager==", "连接超时==");
            } else if (action.equals("com.example.bluetooth.le.ACTION_DATA_AVAILABLE")) {
                Dbug.d("==BleManager==", "收到数据==");
                // A missing extra gives null, which dealWithReturnData turns into its empty-data
                // broadcast.
                byte mData[] = intent.getByteArrayExtra("com.example.bluetooth.le.EXTRA_DATA");

                dealWithReturnData(mData);

            } else if (action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {

                Dbug.d("==BleManager==", "蓝牙连接==");
            } else if (action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)) {


                // Link loss is reported only for the device last passed to connect; the same drop
                // can also reach listeners through ACTION_GATT_DISCONNECTED, so a listener may see
                // disconnect twice.
                Dbug.d("==BleManager==", "蓝牙被动断开连接=比如距离走远=");
                BluetoothDevice aclDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (mCurrentDevice != null && mCurrentDevice.equals(aclDevice)) {
                    for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                        //传入手动断开标志,区别于意外断开
                        mListOnBleManagerListener.get(i).disconnect(mBluetoothLeService.isHandDisconnect());
                    }
                    Dbug.d("==BleManager==", "是否手动断开:" + mBluetoothLeService.isHandDisconnect());
                }
            }
        }
    };
    public BluetoothAdapter.LeScanCallback mLeScanCallback;


    public boolean searchDevice() {
        boolean nearly = false;
        // Cleared even when a scan is already running, so the next sighting of a known address
        // counts as new. The method returns true only when this call started a scan; with service
        // UUIDs configured the platform reports only devices advertising them. temRunnable fires
        // after the configured timeout, but the scan keeps running until cancelDiscovery.
        mDevices = null;
        if (!isScanning) {
            nearly = true;
            for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
                mListOnBleManagerListener.get(i).startScanDevice();
            }
            ishavedevice = false;
            if (BleConfig.getInstance().getServiceUuids() != null) {
                mBtAdapter.startLeScan(BleConfig.getInstance().getServiceUuids(), mLeScanCallback);
            } else {
                mBtAdapter.startLeScan(mLeScanCallback);
            }
            getHandler().postDelayed(temRunnable, BleConfig.getInstance().getScanTimeout());
            isScanning = true;
        }
        return nearly;
    }

    /**
     * 搜索规定时间的蓝牙设备
     */
    public int scanLeDevice(boolean enable) {
        if (VersionTool.isUnder4_3()) {

            return -1;
        }
        // Disconnects first, then arms the stop timer before the scan starts, so an enabled scan
        // ends after the configured timeout even if no caller cancels it. If a scan is already
        // running, searchDevice starts nothing but another stop timer is still posted.
        if (enable) {
            disconnect();
            getHandler().postDelayed(temCanselScaneRunnable, BleConfig.getInstance().getScanTimeout());
            searchDevice();
        } else {
            cancelDiscovery();
        }

        return 1;
    }

    /**
     * Clears both scan timers first so neither fires after a manual stop, then stops the LE scan;
     * listeners get endScanDevice even when no scan was running, and the result is always true.
     */
    public boolean cancelDiscovery() {
        mHandler.removeCallbacks(temCanselScaneRunnable);
        mHandler.removeCallbacks(temRunnable);
        isScanning = false;
        mBtAdapter.stopLeScan(mLeScanCallback);
        for (int i = 0; i < mListOnBleManagerListener.size(); i++) {
            mListOnBleManagerListener.get(i).endScanDevice();
        }
        return true;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        BluetoothManager bluetoothManager = (BluetoothManager) getContext().getSystemService(Context.BLUETOOTH_SERVICE);
        return bluetoothManager.getAdapter();
    }

    /**
     * Compares address strings, so a device seen through a different BluetoothDevice object still
     * counts as seen; false when mDevices is null.
     */
    public boolean checkAddressExist(BluetoothDevice device) {
        boolean state = false;
        if (null != mDevices) {

            for (Iterator iterator = this.mDevices.iterator(); iterator.hasNext(); ) {
                BluetoothDevice seen = (BluetoothDevice) iterator.next();
                if (seen.getAddress().equals(device.getAddress())) {
                    state = true;
                    break;
                }
            }
        }
        return state;
    }

    /**
     * 得到已配对的蓝牙设备列表
     */
    public List<BluetoothDevice> getBondDevices() {
        // Returns null rather than an empty list when nothing is bonded, so callers must check for
        // null.
        Set<BluetoothDevice> mSet = this.mBtAdapter.getBondedDevices();
        List<BluetoothDevice> devList = new ArrayList<BluetoothDevice>();
        if (mSet.size() == 0) {
            devList = null;
        } else {
            Iterator iterator = mSet.iterator();
            while (iterator.hasNext()) {
                devList.add((BluetoothDevice) iterator.next());
            }
        }
        return devList;
    }


    /**
     * Filter order: with neither MAC nor names configured every device is reported; a configured
     * MAC wins and names are then ignored; otherwise names decide. The result is 1 whether or not
     * the device passed, so matches are known only through searchBleDevice, and each match sets
     * ishavedevice, which keeps temRunnable from reporting a timeout.
     */
    public int getDevice(BluetoothDevice mDevice) {

        if (VersionTool.isUnder4_3()) {

            return -1;
        }
        if (mDevice != null) {
            Dbug.d("BleManager==getDevice", "搜索到绑定的设备,开始过滤");
            if (TextUtils.isEmpty(BleConfig.getInstance().getmDeviceMac()) && (BleConfig.getInstance().getmDeviceNames() == null || BleConfig.getInstance().getmDeviceNames().length < 1)) {//如果用户没有指定搜索特定macde的设备,将搜索到的设备直接返回,由调用方自行判断
                ishavedevice = true;
                for (int j = 0; j < mListOnBleManagerListener.size(); j++) {
                    mListOnBleManagerListener.get(j).searchBleDevice(mDevice);
                }
                return 1;
            }

            if (!TextUtils.isEmpty(BleConfig.getInstance().getmDeviceMac())) {//如果用户指定了搜索特定macde的设备,则做特定的操作

                // String equals is case-sensitive, so the configured MAC must match the address
                // letter for letter; a non-matching device returns 1 without reaching the name
                // rules.
                if (BleConfig.getInstance().getmDeviceMac().equals(mDevice.getAddress())) {
                    ishavedevice = true;
                    for (int j = 0; j < mListOnBleManagerListener.size(); j++) {
                        mListOnBleManagerListener.get(j).searchBleDevice(mDevice);
                    }
                }
                return 1;
            }
            if ((BleConfig.getInstance().getmDeviceNames() != null) && (BleConfig.getInstance().getmDeviceNames().length > 0)) {//如果用户指定了搜索特定的设备名称的话,将执行对应的代码
                // 只比较第一个设备名称
                for (String str : BleConfig.getInstance().getmDeviceNames()) {
                    if (BleConfig.getInstance().ismFuzzy() == true) {
                        // Fuzzy mode accepts a device whose name contains the configured
                        // name. For example, configured "Lock" accepts a device named "Lock01".
                        if (mDevice.getName() != null && mDevice.getName().contains(str)) {
                            ishavedevice = true;
                            for (int j = 0; j < mListOnBleManagerListener.size(); j++) {
                                mListOnBleManagerListener.get(j).searchBleDevice(mDevice);
                            }
                        }
                    } else {
                        // Exact mode ignores case, and equalsIgnoreCase gives false for a null
                        // device name, so a nameless device never matches; fuzzy mode's contains
                        // is case-sensitive.
                        if (str.equalsIgnoreCase(mDevice.getName())) {
                            ishavedevice = true;
                            for (int j = 0; j < mListOnBleManagerListener.size(); j++) {
                                mListOnBleManagerListener.get(j).searchBleDevice(mDevice);
                            }
                        }
                    }
                    // With names {"Lock","Key"}, a device named "Key01" is not reported, because
                    // this break ends the loop after "Lock" is tried.
                    break;
                }
            }
        }
        return 1;
    }

    /**
     * 添加蓝牙回调接口,一般注册放在OnCreate里面,销毁时候,解触发
     */
    public void addOnBleManagerListener(OnBleManagerListener mOnBleManagerListener) {

        // No-op before getInstance or for a listener already added, so each listener is called at
        // most once per event.
        if ((mListOnBleManagerListener != null) && !mListOnBleManagerListener.contains(mOnBleManagerListener)) {
            mListOnBleManagerListener.add(mOnBleManagerListener);
        }
    }

    public void removeOnBleManagerListener(OnBleManagerListener mOnBleManagerListener) {

        // No-op before getInstance or for a listener that was never added.
        if ((mListOnBleManagerListener != null) && mListOnBleManagerListener.contains(mOnBleManagerListener)) {
            mListOnBleManagerListener.remove(mOnBleManagerListener);
        }
    }

    /**
     * 检测手机蓝牙是否已经打开
     */
    public boolean cheakBluetoothOpen() {
        // True only when an adapter exists, is on and is not discovering; a null adapter gives
        // false instead of throwing.
        if (mBtAdapter != null) {
            if (mBtAdapter.isEnabled()) {
                if (!mBtAdapter.isDiscovering()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 发送16进制的CMD指令
     */
    public void sendHexStringCmd(String hexCmd) {

        write(TypeConvert.hexStringToBytes(hexCmd));
        // The message code is the command string's hashCode. Listeners get that same number in
        // cmdTimeTimeOut when the delay expires, unless a reply other than the token's arrives
        // first. It is posted whether or not write reached the service.
        mHexCmdTimeOutCode = hexCmd.hashCode();
        // Each send replaces the remembered code, so a reply after a second command cancels only
        // the newest command's timer and an earlier, different command's timeout still fires.
        mHandler.sendEmptyMessageDelayed(hexCmd.hashCode(), BleConfig.getInstance().getSendCmdTimeOut());
    }

    /**
     * 获取Token
     */
    public void getToken() {
        // Uses the fixed code -201 rather than a hash and leaves mHexCmdTimeOutCode unchanged, so
        // only a token reply cancels this timer.
        write(TypeConvert.hexStringToBytes(CmdConstants.CMD_GET_TOKEN));
        mHandler.sendEmptyMessageDelayed(-201, BleConfig.getInstance().getSendCmdTimeOut());
    }

    /**
     * 判断是否取消CMD超时
     */
    private void judgeWetherCancelCmdTimeOut(String hexString) {


        // A reply cancels the pending timeout whose code matches its hex prefix. For example,
        // reply bytes 06 02 ... give "0602..." and clear the -201 posted by getToken.
        // removeMessages drops every pending message with that code. Any other reply answers the
        // command sendHexStringCmd wrote last and cancels its timeout.
        if (mHexCmdTimeOutCode != null && !hexString.startsWith("0602")) {
            mHandler.removeMessages(mHexCmdTimeOutCode);
        }
        if (hexString.startsWith("0602")) {
            mHandler.removeMessages(-201);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_TOKEN");
        }else if (hexString.startsWith("080101")) {
            mHandler.removeMessages(-202);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_OPEN_LOCK");
        } else if (hexString.startsWith("080102")) {
            mHandler.removeMessages(-203);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CLOSE_LOCK");
        } else if (hexString.startsWith("080201")) {
            mHandler.removeMessages(-204);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_LOCK_STATUS");
        } else if (hexString.startsWith("080301")) {
            mHandler.removeMessages(-205);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_TAKE_CAR_STATUS");
        } else if (hexString.startsWith("080302")) {
            mHandler.removeMessages(-206);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_RETURN_CAR_STATUS");
        } else if (hexString.startsWith("080401")) {
            mHandler.removeMessages(-207);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CAR_WORK_MODE");
        } else if (hexString.startsWith("080402")) {
            mHandler.removeMessages(-208);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_SET_CAR_WORK_MODE");
        } else if (hexString.startsWith("080501")) {
            mHandler.removeMessages(-209);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_BATTERY");
        } else if (hexString.startsWith("080601")) {
            mHandler.removeMessages(-212);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_ENABLE");
        } else if (hexString.startsWith("080602")) {
            mHandler.removeMessages(-213);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_DIANABLE");
        } else if (hexString.startsWith("080603")) {
            mHandler.removeMessages(-214);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_START");
        } else if (hexString.startsWith("080604")) {
            mHandler.removeMessages(-215);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_CHARGE_END");
        } else if (hexString.startsWith("080701")) {
            mHandler.removeMessages(-216);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_MAC_ADDRESS");
        } else if (hexString.startsWith("080801")) {
            mHandler.removeMessages(-211);
            Dbug.d("", "judgeWetherCancelCmdTimeOut==取消CMD超时检测==MSG_GET_IMEI");
        }
    }
}
