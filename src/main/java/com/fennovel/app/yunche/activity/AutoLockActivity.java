/*
 * Settings screen for one device, identified by the "imei" intent extra. It covers the arming mode
 * (automatic or manual), the device's own Bluetooth, and the phone's Bluetooth adapter. getStatus
 * loads the current mode and device Bluetooth state, and onEventMainThread shows them without
 * sending anything back. User taps send "update_VehicleStartupWay" or a
 * "SendCustomInstructDeviceBle" command through mSProxy. Replies to the Bluetooth command revert
 * the checkbox if they do not succeed. When the screen is destroyed after the user picked
 * automatic mode, it posts "mode_change_success" carrying startupType.
 */
package com.fennovel.app.yunche.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.BleUtil;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.AutoSetting;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(R.layout.activity_auto_lock)
public class AutoLockActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.cbBle) CheckBox cbBle;
    @ViewInject(R.id.cbDeviceBle) CheckBox cbDeviceBle;
    @ViewInject(R.id.ivAuto) ImageView ivAuto;
    @ViewInject(R.id.ivHand) ImageView ivHand;

    private boolean hasChnanged = false;
    private String startupType;
    private String mImei;

    @Override
    public void initNavigationBar() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.getDefault().register(this);
        initView();

        // mImei has to be read before getStatus, because the query is keyed by it.
        mImei = getIntent().getStringExtra("imei");

        getStatus();

    }

    private void initView() {
        // This checkbox mirrors the phone's own Bluetooth adapter, not the device's setting.
        cbBle.setChecked(BleUtil.isBleEnable(this));
        getNavigation().setNavTitle("自动设防");
    }

    @OnClick({R.id.flAuto, R.id.flHand, R.id.cbDeviceBle, R.id.cbBle})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flAuto:
                setImage(false, true);
                break;
            case R.id.flHand:
                setImage(true, true);
                break;
            case R.id.cbDeviceBle:
                // The checkbox has already toggled by the time onClick runs, so this value is the
                // new state. A rejected or failed reply restores !curentDeviceStatus, which is the
                // state before the tap.
                curentDeviceStatus = cbDeviceBle.isChecked();
                showProgressDialog("请稍后");
                if (cbDeviceBle.isChecked()) {
                    mSProxy.Method("SendCustomInstructDeviceBle", mImei, "BLE,ON#");
                } else {
                    mSProxy.Method("SendCustomInstructDeviceBle", mImei, "BLE,OFF#");
                }
                break;
            case R.id.cbBle:
                if (cbBle.isChecked()) {
                    // This switches only the phone's adapter through BleManager; no server request
                    // is sent.
                    BleManager.getInstance(this).enable();
                } else {
                    BleManager.getInstance(this).disable();
                }
                break;
        }
    }

    /**
     * isHand true selects manual (startupType "1") and false selects automatic ("0"). doRequest
     * false only redraws, which is how server state is shown. Example: tapping flAuto calls
     * setImage(false, true), which sets startupType to "0", sets hasChnanged to true, and sends
     * update_VehicleStartupWay(mImei, "0").
     */
    private void setImage(boolean isHand, boolean doRequest) {
        if (isHand) {
            ivHand.setImageResource(R.drawable.password_choose_icon_big);
            ivAuto.setImageDrawable(null);
            startupType = "1";
        } else {
            ivAuto.setImageResource(R.drawable.password_choose_icon_big);
            ivHand.setImageDrawable(null);
            startupType = "0";
            // Only the automatic branch marks hasChnanged, and only when the change came from a
            // tap.
            hasChnanged |= doRequest;
        }
        if (doRequest) {
            mSProxy.Method("update_VehicleStartupWay", mImei, startupType);
        }
    }

    private boolean curentDeviceStatus = false;

    public void onEventMainThread(EventBusModel msg) {
        if (msg.flag.equals(C.message.getSuccessFlag("getVehicle_StartupWay"))) {
            closeProgressDialog();
            PackageModel<AutoSetting> getStaus = (PackageModel<AutoSetting>) msg.getData();
            if (msg.getCode() == 0) {
                //do success
                if ("0".equals(getStaus.getData().startupType)) {
                    setImage(false, false);
                } else {
                    setImage(true, false);
                }
                if ("1".equals(getStaus.getData().bluetoothStatus)) {
                    cbDeviceBle.setChecked(true);
                } else {
                    cbDeviceBle.setChecked(false);
                }

            } else {
                showToast(msg.getData().msg);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("getVehicle_StartupWay"))) {
            closeProgressDialog();
            showToast(RetCode.getCodeMsg(this, msg.getCode()));
        }


        else if (msg.flag.equals(C.message.getSuccessFlag("SendCustomInstructDeviceBle"))) {
            closeProgressDialog();
            msg.getData();
            LogUtil.e("成功响应:当前设备:" + msg.getData().msg);
            if (msg.getCode() == 0) {
                //do success
                showToast(msg.getData().msg);

            } else {
                // A non-zero code returns the checkbox to its state before the tap, keeping it in
                // line with the device.
                cbDeviceBle.setChecked(!curentDeviceStatus);
                showToast(msg.getData().msg);
            }
        } else if (msg.flag.equals(C.message.getFailureFlag("SendCustomInstructDeviceBle"))) {
            closeProgressDialog();
            cbDeviceBle.setChecked(!curentDeviceStatus);
            showToast("设置失败，请稍后再试");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The post happens before unregistering, and other subscribers receive the final
        // startupType. After an automatic tap, that value is "0".
        if (hasChnanged) {
            EventBusModel<String> busModel = new EventBusModel<>();
            busModel.flag = "mode_change_success";
            busModel.caller = "mode_change_success";
            busModel.data = startupType;
            EventBus.getDefault().post(busModel);
        }
        EventBus.getDefault().unregister(this);
    }

    public void getStatus() {
        showProgressDialog("请稍后");
        mSProxy.Method("getVehicle_StartupWay", mImei);
    }
}
