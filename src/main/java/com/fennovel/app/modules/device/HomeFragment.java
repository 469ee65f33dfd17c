/*
 * Shows the user's vehicles one at a time with battery, mileage, motion and lock state, and sends
 * lock, unlock, remote start, find-car and mute commands for the shown vehicle. onActivityCreated
 * registers for EventBus, configures BLE and asks mSProxy for the vehicle list; every server reply
 * comes back through onEventMainThread, matched by the success or failure flag of the method name.
 * Selecting a vehicle with setCurrentCar requests its status, sets the arrow and lock buttons, and
 * starts a BLE scan followed by a delayed connect to that vehicle's MAC. While mConnected is true,
 * lock, unlock, start and find-car go over BLE through doSendCmd, and dealResoponse logs each
 * reply to the server; otherwise they go to the server as instructions chosen by mcType. mDevices,
 * currentIndex, mConnected and mDeviceAddress are shared by all these paths, and handler drives
 * the delayed connect, the BLE command timeout and the 15 s status polling.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.c.NativeController;
import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.InstructResponse;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.VehicleBatteryAndKilome;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.views.widget.ButtonTextView;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Implements OnBleManagerListener so BleManager reports Bluetooth on/off, connection changes and
 * received data here; initBle registers the listener and destroyBluetooth removes it.
 */
public class HomeFragment extends BaseFragment implements OnBleManagerListener {
    public Toast toast;

    /**
     * Vehicles from the last successful GetCarDetailList; initData creates it empty so size checks
     * see 0 before the first load, and each reload refills this same list.
     */
    private ArrayList<Device> mDevices;
    /**
     * currentIndex indexes mDevices for the vehicle on screen and for every command, status
     * request and log; a reload clamps it to the last index when the new list is shorter.
     */
    private int currentIndex = 0, tempIndex = 0;

    @ViewInject(R.id.btvDeviceBluetooth)
    private ButtonTextView btvDeviceBluetooth;

    @ViewInject(R.id.rlTopSelect)
    private View rlTopSelect;

    @ViewInject(R.id.tvTotalKm)
    private TextView tvTotalKm;

    @ViewInject(R.id.tvBattery)
    private TextView tvBattery;


    @ViewInject(R.id.ivDown)
    private ImageView ivDown;

    @ViewInject(R.id.llRootDevice)
    private View llRootDevice;

    @ViewInject(R.id.llRootAddDevice)
    private View llRootAddDevice;

    @ViewInject(R.id.ivLockStatus)
    private ImageView ivLockStatus;

    @ViewInject(R.id.ivRedPoint)
    private ImageView ivRedPoint;


    @ViewInject(R.id.llLockState)
    private View llLockState;


    @ViewInject(R.id.tvLockStatus)
    private TextView tvLockStatus;


    @ViewInject(R.id.ivMessage1)
    private ImageView ivMessage1;

    @ViewInject(R.id.ivMessage2)
    private ImageView ivMessage2;

    @ViewInject(R.id.btvDeviceStatus)
    private ButtonTextView btvDeviceStatus;

    @ViewInject(R.id.btvAdDevice)
    private Button btvAdDevice;

    @ViewInject(R.id.ivHomeLeft)
    private ImageView ivHomeLeft;

    @ViewInject(R.id.ivHomeRight)
    private ImageView ivHomeRight;

    @ViewInject(R.id.tvSelectCar)
    private TextView tvSelectCar;

    private PopupWindow mPopupWindow;
    private HomeAdapter mHomeAdaper;

    @ViewInject(R.id.ivMute)
    private ImageView ivMute;

    @ViewInject(R.id.tvUnLock)
    private TextView tvUnLock;

    @ViewInject(R.id.ivStart)
    private ImageView ivStart;

    @ViewInject(R.id.ivFindCar)
    private ImageView ivFindCar;

    @ViewInject(R.id.ivLock)
    private ImageView ivLock;

    @ViewInject(R.id.ivUnLock)
    private ImageView ivUnLock;


    /**
     * Matches the case -1 branch in handler, which requests the status of the current vehicle.
     */
    public static final int REFRESH_DEVICE_STATUS = -1;
    public static final int RESULTCODE = 55, REQUESTCODE = 66;
    /**
     * If no BLE reply clears MSG_SEND_TIME_OUT within 10000 ms, handler closes the BLE dialog and
     * shows a timeout toast.
     */
    private static final int MSG_SEND_TIME_OUT = 1001, MSG_SEND_TIME_OUT_DELAY = 10000;
    private static final String TAG = "BL====>>>";
    /**
     * Delay in ms between a status reply and the next status request, giving one poll every 15 s.
     */
    public static final int REFRESH_DEVICE_STATUS_DELAY_TIME = 15000;
    /**
     * Message code for the connect that handler runs 2 s after doConnectBleByMac starts a scan.
     */
    private static final int MSG_CONNECT_FIRST_TIME_DELAY = 1010;


    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    public static final String USER_CAN_ADD_DEVICE = "3";


    /**
     * Built by doSendMac after each connection; doSendCmd compares against it so the MAC command
     * runs without the timeout and the progress dialog. It is "" until the first doSendMac.
     */
    private static String CMD_SEND_MAC = "";
    /**
     * Hex command strings for BLE; doSendCmd converts each to bytes and passes them through
     * NativeController.encode8String before sending, and dealResoponse passes the matching one to
     * doSavaLog.
     */
    private static String CMD_SEND_LOCK = "2324010100000D0A";
    private static String CMD_SEND_UNLOCK = "2324010200000D0A";
    private static String CMD_SEND_REMOT_FIRE = "2324010300000D0A";
    private static String CMD_SEND_FIND_CAR = "2324010500000D0A";


    private boolean isFirstInit = true;

    private int mSelectIndex;
    /**
     * Colon-separated upper-case MAC produced by getMac; handler reads it when the delayed connect
     * fires, and doSendMac reads it after the connection succeeds.
     */
    private String mDeviceAddress = "";
    /**
     * Written only by updateMenuStation; it decides between the BLE path and the server path in
     * onClick, and together with startupType it decides whether the lock buttons are greyed out.
     */
    private boolean mConnected = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, null);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registering before getCarDetailList makes sure the list reply event can be received; the
        // progress dialog is closed by the GetCarDetailList success or failure branch, and
        // initData runs first because that branch fills mDevices.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        showProgressDialog("请稍后");
        initData();
        initBle();
        getCarDetailList();
    }

    /**
     * Only reports whether Bluetooth is on and does not turn it on; bluetoothOn later reconnects
     * to the current vehicle when it is switched on.
     */
    private void initBle() {
        if (BleManager.getInstance(getActivity()).cheakBluetoothOpen()) {
            Toast.makeText(getActivity(), "蓝牙已打开", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(getActivity(), "蓝牙未打开", Toast.LENGTH_LONG).show();
        }
        // BLE settings for the library singleton: service, read and write characteristic UUIDs, a
        // 15 s scan timeout, a 5 s connect timeout retried up to 3 times 1 s apart, and a 5 s
        // command timeout.
        BleConfig.getInstance()
                .setEnableLog(true)
                .setServiceUuid(UUID.fromString("0000FEE6-0000-1000-8000-00805f9b34fb"))
                .setReadUuid(UUID.fromString("0000FEC6-0000-1000-8000-00805f9b34fb"))
                .setWriteUuid(UUID.fromString("0000FEC5-0000-1000-8000-00805f9b34fb"))
                .setServiceUuids(new UUID[]{UUID.fromString("0000FEE6-0000-1000-8000-00805F9B34FB")})
                .setScanTimeout(15000)
                .setConnectTimeOut(5 * 1000)
                .setConnectRetryAllTime(true)
                .setConnectRetryCount(3)
                .setConnectRetryInterval(1000)
                .setSendCmdTimeOut(5 * 1000);

        //初始化BleManager
        BleManager.getInstance(getActivity());
        // From here BleManager callbacks reach this fragment until destroyBluetooth removes the
        // listener in onDestroy.
        BleManager.getInstance(getActivity()).addOnBleManagerListener(this);
    }

    private void initData() {
        mDevices = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After unregistering, no further reply events reach views that are being destroyed;
        // removeCallbacksAndMessages(null) then drops pending connects, timeouts and
        // refreshDeviceStatusRunnable, which would otherwise keep requesting status.
        EventBus.getDefault().unregister(this);
        destroyBluetooth();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void initNavigationBar() {
    }

    /**
     * The reply is handled in onEventMainThread under the GetCarDetailList flags; the method is
     * also called again when a device is added.
     */
    private void getCarDetailList() {
        mSProxy.Method("GetCarDetailList");
    }

    @OnClick({R.id.btvAdDevice, R.id.ivCarLocation,
            R.id.ivLock, R.id.ivUnLock,
            R.id.ivMute, R.id.ivStart,
            R.id.ivFindCar, R.id.rlTopSelect, R.id.tvSetting, R.id.ivHomeLeft, R.id.ivHomeRight, R.id.ivMessage1, R.id.ivMessage2})
    public void onClick(View v) {
        // Every vehicle action returns early on an empty list because each one reads
        // mDevices.get(currentIndex).
        switch (v.getId()) {
            case R.id.btvAdDevice:
                Intent vIntent = new Intent(getActivity(), DeviceAddActivity.class);
                getActivity().startActivity(vIntent);
                break;
            case R.id.tvSetting:
                if (mDevices != null && mDevices.size() != 0) {
                    vIntent = new Intent(getActivity(), VehicleSettingActivity.class);
                    vIntent.putExtra("imei", mDevices.get(currentIndex).imei);
                    vIntent.putExtra("icon", mDevices.get(currentIndex).icon);
                    vIntent.putExtra("isFromHone", true);
                    getActivity().startActivity(vIntent);
                }
                break;
            case R.id.ivCarLocation:
                if (mDevices != null && mDevices.size() != 0) {
                    Bundle vBundle = new Bundle();
                    vBundle.putSerializable("device", mDevices.get(currentIndex));
                    vBundle.putSerializable("arraylist", mDevices);
                    vIntent = new Intent(getActivity(), DeviceSingleActivity.class);
                    vIntent.putExtras(vBundle);
                    getActivity().startActivity(vIntent);
                }
                break;
            case R.id.rlTopSelect:
                if (mDevices.size() == 0) {
                    return;
                }
                showPopupWindow();
                break;
            case R.id.ivStart:
                if (mDevices.size() == 0) {
                    return;
                }
                // When a BLE link is up, the command goes to the vehicle directly and the timeout
                // guards it; otherwise the server path shows a plain dialog that the matching
                // success or failure event closes.
                if (mConnected) {
                    doSendCmd(CMD_SEND_REMOT_FIRE);
                } else {
                    showProgressDialog("请稍后");
                    String orderContent = "";
                    // The instruction text depends on the vehicle's mcType; any other type sends
                    // an empty orderContent.
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "StarACC,ON#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "UART1TC,c20200c0#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_StarACC", mDevices.get(currentIndex).imei,
                            orderContent);
                }
                break;
            case R.id.ivLock:
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_LOCK);
                } else {
                    showProgressDialog("请稍后");
                    String orderContent = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "111#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "UART1TC,c20100c3# ";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_Lock", mDevices.get(currentIndex).imei,
                            orderContent);
                }
                break;
            case R.id.ivHomeLeft:
                if (mDevices.size() == 0) {
                    return;
                }
                LogUtil.e("点击响应:==ivHomeLeft=1=" + currentIndex);
                // At index 0 the left arrow only disables itself. Otherwise the index drops and
                // setCurrentCar resets both arrows; for example, with 3 vehicles going from 1 to 0
                // disables left and enables right.
                if (currentIndex == 0) {
                    setClickAble(ivHomeLeft, false);
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeRight, true);
                    }
                } else {
                    setClickAble(ivHomeLeft, true);
                    currentIndex--;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivHomeRight:
                if (mDevices.size() == 0) {
                    return;
                }
                LogUtil.e("点击响应:==ivHomeRight=2=" + currentIndex);
                // Mirror of the left arrow: at the last index the right arrow disables itself, and
                // otherwise the index rises and setCurrentCar resets both arrows.
                if (currentIndex >= mDevices.size() - 1) {
                    setClickAble(ivHomeRight, false);
                    if (mDevices.size() > 2) {
                        setClickAble(ivHomeLeft, true);
                    }
                } else {
                    setClickAble(ivHomeRight, true);
                    currentIndex++;
                    setCurrentCar(currentIndex);
                }
                break;
            case R.id.ivUnLock:
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_UNLOCK);
                } else {
                    showProgressDialog("请稍后");
                    String orderContent = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "000#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "UART1TC,c20500c7#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_UnLock", mDevices.get(currentIndex).imei,
                            orderContent);
                }
                break;
            case R.id.ivFindCar:
                if (mDevices.size() == 0) {
                    return;
                }
                if (mConnected) {
                    doSendCmd(CMD_SEND_FIND_CAR);
                } else {
                    showProgressDialog("请稍后");
                    String orderContent = "";
                    if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "Find#";
                    } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                        orderContent = "UART1TC,c20300c1#";
                    }
                    mSProxy.Method("send_Custom_Instruct_New_FindCar", mDevices.get(currentIndex).imei,
                            orderContent);
                }
                break;
            case R.id.ivMessage2:
            case R.id.ivMessage1: {
                // setHasNews(true) hides the red dot before the alarm list opens.
                setHasNews(true);
                Intent intent = new Intent(getActivity(), AlarmActivity.class);
                getActivity().startActivity(intent);
                break;
            }
            // Mute has no BLE command, so it always goes through the server, whatever mConnected
            // is.
            case R.id.ivMute: {
                if (mDevices.size() == 0) {
                    return;
                }
                showProgressDialog("请稍后");
                String orderContent = "";
                if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
                    orderContent = "ling,0#";
                } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
                    orderContent = "";
                }
                mSProxy.Method("send_Custom_Instruct_New_Mute", mDevices.get(currentIndex).imei,
                        orderContent);
            }
            break;
            default:
                break;
        }
    }

    /**
     * greenrobot EventBus calls this on the main thread for every posted EventBusModel; each
     * independent block below checks flag against one method's success or failure flag, so only
     * the matching block acts.
     */
    public void onEventMainThread(EventBusModel eventBusModel) {
        // Type 3 events from the push receiver make the red dot visible, because setHasNews(false)
        // shows it.
        if (eventBusModel.type == 3) {
            if (eventBusModel.flag.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")
                    && eventBusModel.caller.equals("com.fennovel.app.modules.message.jpush.JPushReceiver")) {
                setHasNews(false);
            }
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetailList"))) {
            closeProgressDialog();
            PackageModel<List<Device>> vPackageModel = (PackageModel<List<Device>>) eventBusModel
                    .getData();
            // Code 0 is success; any other code shows the server's msg and leaves the current list
            // unchanged.
            if (eventBusModel.getCode() == 0) {
                // A null or empty list switches to the add-device layout and starts no status polling.
                if (vPackageModel.getData() == null || vPackageModel.getData().isEmpty()) {
                    llRootDevice.setVisibility(View.GONE);
                    llRootAddDevice.setVisibility(View.VISIBLE);
                    return;
                }
                llRootDevice.setVisibility(View.VISIBLE);
                llRootAddDevice.setVisibility(View.GONE);
                // The list is cleared and refilled rather than replaced, so mDevices stays the
                // same object.
                mDevices.clear();
                mDevices.addAll(vPackageModel.getData());
                if (mDevices.size() <= 1) {
                    ivHomeLeft.setVisibility(View.GONE);
                    ivHomeRight.setVisibility(View.GONE);
                } else {
                    ivHomeLeft.setVisibility(View.VISIBLE);
                    ivHomeRight.setVisibility(View.VISIBLE);
                }
                // For example, if currentIndex was 2 and the new list has 2 vehicles, it becomes
                // 1.
                if (currentIndex > mDevices.size() - 1) {
                    currentIndex = mDevices.size() - 1;
                }
                // setCurrentCar also requests status and starts the BLE connect for the selected
                // vehicle.
                if (mDevices.size() > 0) {
                    setCurrentCar(currentIndex);
                    tvSelectCar.setText(mDevices.get(currentIndex).vehicleName);
                }
                setClickAble(ivHomeLeft, false);

                // With exactly 2 vehicles, index 1 enables left and disables right, and index 0
                // does the reverse.
                if (mDevices.size() < 2) {
                    setClickAble(ivHomeRight, false);
                } else if (mDevices.size() == 2) {
                    setClickAble(ivHomeLeft, currentIndex == 1);
                    setClickAble(ivHomeRight, currentIndex != 1);
                } else {
                    setClickAble(ivHomeLeft, true);
                    setClickAble(ivHomeRight, true);
                }
                // Starts the status polling; each status reply reaches changeStatus, which
                // schedules the next run.
                handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetailList"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), eventBusModel.getCode()));
        }

        // In each instruction reply, code 0 updates the lock text from vehicleStatus; the msg is
        // shown either way, and failure flags show the RetCode text for the code.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                showCustomToast(eventBusModel.getData().msg);
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_StarACC"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                showCustomToast(eventBusModel.getData().msg);
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_UnLock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Lock"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_FindCar"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }

        if (eventBusModel.flag.equals(C.message.getSuccessFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
                showCustomToast(eventBusModel.getData().msg);
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("send_Custom_Instruct_New_Mute"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getMainActivity(), eventBusModel.getCode()));
        }

        // Codes 0 and 4006 both display the data, for example "80%" and "1234km". Any other code,
        // or the failure flag, does not reach changeStatus and so schedules no next poll.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            PackageModel<VehicleBatteryAndKilome> vPackageModel = (PackageModel<VehicleBatteryAndKilome>) eventBusModel.getData();
            LogUtil.e("成功响应:当前设备:" + eventBusModel.getData().msg);
            if (eventBusModel.getCode() == 0 || eventBusModel.getCode() == 4006) {
                tvBattery.setText(vPackageModel.getData().getElectricity() + "%");
                tvTotalKm.setText(vPackageModel.getData().getKilometre() + "km");
                changeStatus(vPackageModel.getData());
            } else {
                showCustomToast(eventBusModel.getData().msg);
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("Get_VehicleBattery_And_Kilometre"))) {
            closeProgressDialog();
            showCustomToast(RetCode.getCodeMsg(getActivity(), eventBusModel.getCode()));
        }

        // This is the reply to doSavaLog after a BLE command; on code 0 it refreshes the lock
        // text, and a failure is ignored.
        if (eventBusModel.flag.equals(C.message.getSuccessFlag("SaveInsLog"))) {
            PackageModel<InstructResponse> vPackageModel = (PackageModel<InstructResponse>) eventBusModel.getData();
            if (eventBusModel.getCode() == 0) {
                tvLockStatus.setText(getCarStaus(vPackageModel.getData().getVehicleStatus()));
            }
        } else if (eventBusModel.flag.equals(C.message.getFailureFlag("SaveInsLog"))) {
        } else if (eventBusModel.flag.equals("add_device_success") && eventBusModel.caller.equals("add_device_success")) {
            // A device added elsewhere triggers a full reload of the vehicle list.
            getCarDetailList();
        } else if (eventBusModel.flag.equals("mode_change_success") && eventBusModel.caller.equals("mode_change_success")) {
            // data carries the new startupType of the current vehicle; setStatusByMcType then
            // greys out or enables lock and unlock.
            if (eventBusModel.data != null) {
                mDevices.get(currentIndex).startupType = (String) eventBusModel.data;
            }
            setStatusByMcType();
        }
    }

    private void changeStatus(VehicleBatteryAndKilome data) {
        btvDeviceBluetooth.setVisibility(View.VISIBLE);
        // Each status reply queues the next poll in 15 s, which keeps the loop running while
        // replies keep arriving.
        handler.postDelayed(refreshDeviceStatusRunnable, REFRESH_DEVICE_STATUS_DELAY_TIME);
        if (btvDeviceStatus.getVisibility() == View.INVISIBLE) {
            btvDeviceStatus.setVisibility(View.VISIBLE);
        }

        if (llLockState.getVisibility() == View.INVISIBLE) {
            llLockState.setVisibility(View.VISIBLE);
        }
        // Only a reply for the vehicle on screen is applied, so a late reply for a vehicle
        // selected before does not overwrite the display.
        if (data.imei.equals(mDevices.get(currentIndex).imei)) {
            String status = "设备离线";
            btvDeviceStatus.setBackGround(Color.parseColor("#eeeeee"), Color.parseColor("#eeeeee"));
            btvDeviceStatus.setTextColor(Color.parseColor("#a4a4a4"));
            // The default is grey offline; "MOVE" switches to green and "STATIC" to red, and any
            // other status stays offline.
            if ("MOVE".equals(data.status)) {
                status = "设备运动";
                btvDeviceStatus.setBackGround(Color.GREEN, Color.GREEN);
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
            } else if ("STATIC".equals(data.status)) {
                status = "设备静止";
                btvDeviceStatus.setBackGround(Color.parseColor("#FF4444"), Color.parseColor("#FF4444"));
                btvDeviceStatus.setTextColor(Color.parseColor("#FFFFFF"));
            }
            btvDeviceStatus.setText(status);
            if (mConnected) {
                btvDeviceBluetooth.setText("已连接");
            } else {
                btvDeviceBluetooth.setText("未连接");
            }
            // getCarStaus maps vehicleDeviceStatus to text; an unknown value clears the label.
            tvLockStatus.setText(getCarStaus(data.vehicleDeviceStatus));
        }
    }

    private void setCurrentCar(int i) {
        // Every later step reads mDevices.get(i), so an empty list leaves everything as it is.
        if (mDevices.size() == 0) {
            return;
        }
        currentIndex = i;
        tvSelectCar.setText(mDevices.get(i).vehicleName);
        getDeviceStatus(mDevices.get(i).imei);
        LogUtil.e("setCurrentCar 响应:当前设备:" + mDevices.get(i).imei);
        // Arrow rules: with 3 or more vehicles, the first index disables left, the last disables
        // right, and any middle index enables both; with 2 vehicles, one arrow is on and one off;
        // with 1, nothing changes here.
        if (mDevices.size() > 2) {
            if (currentIndex == 0) {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            } else if (currentIndex == mDevices.size() - 1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, true);
            }
        } else if (mDevices.size() == 2) {
            if (currentIndex == 1) {
                setClickAble(ivHomeLeft, true);
                setClickAble(ivHomeRight, false);
            } else {
                setClickAble(ivHomeLeft, false);
                setClickAble(ivHomeRight, true);
            }
        }

        setStatusByMcType();
        // Each selection drops the current BLE link and connects to the newly selected vehicle's
        // MAC.
        doConnectBleByMac(mDevices.get(i).mac);
    }

    private void doConnectBleByMac(String macStr) {
        // A null MAC becomes "", which getMac turns into an empty address.
        if (macStr == null) {
            macStr = "";
        }
        updateMenuStation(false);
        // Marks the link as down and disconnects first, so the buttons and mConnected reflect no
        // link while switching vehicles.
        BleManager.getInstance(getActivity()).disconnect();
        // With Bluetooth off nothing is queued; bluetoothOn repeats this call once Bluetooth is
        // turned on.
        if (BleManager.getInstance(getActivity()).isEnabled()) {
            startScan();
            mDeviceAddress = getMac(macStr);
            // The connect runs 2 s after the scan starts; handler reads mDeviceAddress at that
            // moment, so a quicker second selection makes both queued connects use the newer
            // address.
            Message msg = handler.obtainMessage();
            msg.what = MSG_CONNECT_FIRST_TIME_DELAY;
            handler.sendMessageDelayed(msg, 2 * 1000);
            LogUtil.e("BL==doConnectBleByMac===");
        } else {
            LogUtil.e("BL==not doConnectBleByMac===");
        }
    }

    private String getMac(String macStr) {
        String realMac, address = "";
        // Inserts a colon after every second character except the last; for example "a1b2c3"
        // becomes "a1:b2:c3" and then "A1:B2:C3", and an odd-length "abc" becomes "AB:C".
        if (macStr != null && !macStr.equals("")) {
            realMac = "";
            for (int i = 0; i < macStr.length(); i++) {
                realMac += macStr.substring(i, i + 1);
                if (i % 2 == 1 && i != macStr.length() - 1) {
                    realMac += ":";
                }
            }
            address = realMac.toUpperCase();
        }
        return address;
    }

    private void setStatusByMcType() {
        if (mDevices == null || mDevices.size() == 0 || currentIndex > mDevices.size() - 1) {
            return;
        }
        if ("ET500".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("解锁");
        } else if ("ET210".equals(mDevices.get(currentIndex).mcType)) {
            tvUnLock.setText("打开座桶");
        }
        // A startupType of "0" greys out and disables lock and unlock only while BLE is connected;
        // otherwise both stay active.
        if ("0".equals(mDevices.get(currentIndex).startupType) && mConnected) {
            ivLock.setImageResource(R.drawable.c_home_menu_lock_grew);
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock_grew);
            ivLock.setClickable(false);
            ivUnLock.setClickable(false);
        } else {
            ivLock.setImageResource(R.drawable.ic_home_menu_lock);
            ivUnLock.setImageResource(R.drawable.ic_home_menu_unlock);
            ivLock.setClickable(true);
            ivUnLock.setClickable(true);
        }
    }

    /**
     * The reply is handled under the Get_VehicleBattery_And_Kilometre flags, which leads to
     * changeStatus.
     */
    public void getDeviceStatus(String deviceId) {
        mSProxy.Method("Get_VehicleBattery_And_Kilometre", deviceId);
    }

    public void showPopupWindow() {
        ivDown.setImageResource(R.drawable.ic_home_up);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popwindow = inflater.inflate(R.layout.pop_home_fragment, null);
        ListView mListView = (ListView) popwindow.findViewById(R.id.mListView);
        TextView tvAddDevice = (TextView) popwindow.findViewById(R.id.tvAddDevice);
        // A new popup and adapter are built on every open, so the list always reflects the current
        // mDevices.
        mHomeAdaper = new HomeAdapter(getActivity(), mDevices);
        mListView.setAdapter(mHomeAdaper);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mPopupWindow is assigned further down but before the popup is shown, so it is
                // set by the time an item can be tapped.
                mPopupWindow.dismiss();
                setCurrentCar(position);
            }
        });
        tvAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
                Intent vIntent = new Intent(getActivity(), DeviceAddActivity.class);
                vIntent.putExtra("RegisterSuccessActivity", "MainActivity");
                startActivity(vIntent);
            }
        });
        // 150 dp wide; focusable and outside-touchable, so a tap outside dismisses it and the
        // dismiss listener turns the arrow icon back to down.
        mPopupWindow = new PopupWindow(popwindow, Functions.dip2px(getActivity(), 150), ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setFocusable(true);
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.update();
        // The x offset of minus half the width centers the popup under the viewForPopCenter
        // anchor.
        mPopupWindow.showAsDropDown(findViewById(R.id.viewForPopCenter), -Functions.dip2px(getActivity(), 150) / 2, 5);
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ivDown.setImageResource(R.drawable.ic_home_down);
            }
        });
    }

    /**
     * A disabled view is also drawn at 50% alpha, which is the only visual sign that it is
     * disabled.
     */
    private void setClickAble(View v, boolean b) {
        v.setClickable(b);
        if (b) {
            v.setAlpha(1.0f);
        } else {
            v.setAlpha(0.5f);
        }
    }

    private String getCarStaus(String vehicleDeviceStatus) {
        String vStatus = "";
        // "1" gives started, "2" locked, "3" unlocked; null or any other value gives "".
        if ("1".equals(vehicleDeviceStatus)) {
            vStatus = "已启动";
        } else if ("2".equals(vehicleDeviceStatus)) {
            vStatus = "已上锁";
        } else if ("3".equals(vehicleDeviceStatus)) {
            vStatus = "已解锁";
        }
        return vStatus;
    }

    @Override
    public void bluetoothOn() {
        showCustomToast("蓝牙已打开");
        // Reconnects only when no link exists and a vehicle is available.
        if (!mConnected && mDevices.size() > 0) {
            doConnectBleByMac(mDevices.get(currentIndex).mac);
        }
    }

    @Override
    public void bluetoothOff() {
        updateMenuStation(false);
        showCustomToast("蓝牙未打开");
    }

    @Override
    public void startScanDevice() {

    }

    @Override
    public void endScanDevice() {

    }

    @Override
    public void disconnect(boolean isRetry) {
        updateMenuStation(false);
    }

    @Override
    public void connectionSuccess() {
        updateMenuStation(true);
        setStatusByMcType();
        // After 3 s the MAC command is sent over the new link through doSendMac.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doSendMac();
            }
        }, 3 * 1000);
    }

    @Override
    public void getData(String s) {
        // Raw reply strings from BleManager go to dealResoponse.
        dealResoponse(s);
    }

    @Override
    public void scanTimeOut() {

    }

    @Override
    public void searchBleDevice(BluetoothDevice bluetoothDevice) {
    }

    @Override
    public void connectionFailed(boolean b) {
        updateMenuStation(false);
    }

    @Override
    public void cmdTimeTimeOut(int i) {

    }

    private void doSendMac() {
        // For example, mDeviceAddress "A1:B2:C3" gives macBack "C3B2A1", and an empty address
        // gives an empty macBack.
        String[] macArr = mDeviceAddress.split(":");
        String macBack = "";
        // MAC 字节倒序拼接
        for (int i = 0; i < macArr.length; i++) {
            int index = macArr.length - 1 - i;
            macBack += macArr[index];
        }
        // The value kept in CMD_SEND_MAC is the one built with macBack, for example
        // "23240600C3B2A10D0A"; doSendCmd recognises it by equality.
        CMD_SEND_MAC = "23240600" + mDeviceAddress.replaceAll(":", "") + "0D0A";
        CMD_SEND_MAC = "23240600" + macBack + "0D0A";
        doSendCmd(CMD_SEND_MAC);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_CONNECT_FIRST_TIME_DELAY:
                    // Connects to whatever mDeviceAddress holds when the message runs.
                    BleManager.getInstance(getActivity()).connect(mDeviceAddress);
                    break;
                case -1:
                    getDeviceStatus(mDevices.get(currentIndex).imei);
                    break;
                case MSG_SEND_TIME_OUT:
                    closeProgressDialogForBle();
                    showCustomToast("指令发送超时");
                    break;
                default:
                    break;
            }
        }
    };

    private Runnable refreshDeviceStatusRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing its own pending posts keeps the two postDelayed sources from stacking into
            // several parallel polls.
            handler.removeCallbacks(refreshDeviceStatusRunnable);
            getDeviceStatus(mDevices.get(currentIndex).imei);
        }
    };


    private void doSendCmd(String s) {
        // Every command except the MAC command gets a 10 s timeout and a BLE progress dialog;
        // dealResoponse cancels both when a matching reply arrives.
        if (!CMD_SEND_MAC.equals(s)) {
            handler.sendEmptyMessageDelayed(MSG_SEND_TIME_OUT, MSG_SEND_TIME_OUT_DELAY);
            showProgressDialogForBle("请稍后", false);
        }
        // The hex text is converted to bytes, encoded by NativeController, and the encoded string
        // is what BleManager sends.
        String hexStr = NativeController.encode8String(TypeConvert.hexStringToBytes(s));
        BleManager.getInstance(getActivity()).sendHexStringCmd(hexStr);
    }

    private void updateMenuStation(boolean b) {
        mConnected = b;
        if (mConnected) {
            btvDeviceBluetooth.setText("已连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#FFFFFF"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#05abfc"), Color.parseColor("#05abfc"));
        } else {
            btvDeviceBluetooth.setText("未连接");
            btvDeviceBluetooth.setTextColor(Color.parseColor("#ffffff"));
            btvDeviceBluetooth.setBackGround(Color.parseColor("#cccccc"), Color.parseColor("#cccccc"));
        }
        // The lock buttons depend on mConnected, so their state is refreshed on every link change.
        setStatusByMcType();
    }

    private void dealResoponse(String s) {
//        2324 02 00 01 0D0A
        if ("23240200010D0A".equals(s)) {//不处理
        } else if ("23240201010D0A".equals(s)) {//上锁成功
            // Each matching success or failure reply cancels the timeout, closes the dialog, shows
            // a toast and logs the command with its result. An unmatched reply, including the
            // first string, leaves the timeout to fire.
            closeProgressDialogForBle();
            handler.removeMessages(MSG_SEND_TIME_OUT);
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_LOCK, "成功");
        } else if ("23240201000D0A".equals(s)) {//上锁失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_LOCK, "失败");
        } else if ("23240202010D0A".equals(s)) {//解锁成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_UNLOCK, "成功");
        } else if ("23240202000D0A".equals(s)) {//解锁失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_UNLOCK, "失败");
        } else if ("23240203010D0A".equals(s)) {//遥控点火成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_REMOT_FIRE, "成功");
        } else if ("23240203000D0A".equals(s)) {//遥控点火失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_REMOT_FIRE, "失败");
        } else if ("23240205010D0A".equals(s)) {//寻车成功
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送成功");
            doSavaLog(CMD_SEND_FIND_CAR, "成功");
        } else if ("23240205000D0A".equals(s)) {//寻车失败
            handler.removeMessages(MSG_SEND_TIME_OUT);
            closeProgressDialogForBle();
            showCustomToast("指令发送失败");
            doSavaLog(CMD_SEND_FIND_CAR, "失败");
        }
    }

    void doSavaLog(String orderContent, String orderResult) {
        // The log goes under the current vehicle's imei; the SaveInsLog reply then updates the
        // lock text.
        mSProxy.Method("SaveInsLog", mDevices.get(currentIndex).imei, orderContent, orderResult);
    }


    private void destroyBluetooth() {
        // Closes the link, unregisters Bluetooth state handling and removes this listener, so no
        // BLE callbacks reach the fragment after onDestroy.
        BleManager.getInstance(getActivity()).close();
        BleManager.getInstance(getActivity()).unregisterBluetooth();
        BleManager.getInstance(getActivity()).removeOnBleManagerListener(this);
    }

    private void startScan() {
        // The scan only needs to run before handler connects 2 s later.
        BleManager.getInstance(getActivity()).scanLeDevice(true);
    }

    public void setHasNews(boolean hasNews) {
        // true hides the red dot and false shows it.
        if (hasNews) {
            ivRedPoint.setVisibility(View.GONE);
        } else {
            ivRedPoint.setVisibility(View.VISIBLE);
        }
    }

    public void showCustomToast(String hint) {
        Toast toast = Toast.makeText(getActivity(), hint, Toast.LENGTH_LONG);
        // The toast is centered and pushed down by a quarter of the screen height; for example, a
        // 1920 px screen gives a 480 px offset.
        toast.setGravity(Gravity.CENTER, 0, Functions.getScreenHeight(MainApplication.getInstance()) / 2 / 2);
        toast.setText(hint);
        toast.show();
    }
}
