/*
 * Shows one tracking device's details. onCreate reads the device IMEI from the launching intent,
 * fills the row labels in the current language, and sends a "GetDeviceInfo" request through
 * mSProxy. The reply arrives through EventBus in onEventMainThread, which copies the editable
 * fields into an EditBean and then writes the received values into the injected views via
 * setDeviceDetails. When the record has no location description, an address lookup is started and
 * onGetAddress later replaces the shown address. Returning from a child started with REQUESTCODE
 * with RESULTCODE repeats the request so edits appear.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceInfoDetail;
import com.fennovel.app.entitys.EditBean;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.IconBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

@ContentView(R.layout.device_detail_activity)
public class DeviceDetailActivity extends BaseActivity implements OnGetAddressCallback {
    @ViewInject(R.id.device_detail_acc_tv)
    TextView mDeviceAccTv; //acc状态

    @ViewInject(R.id.device_detail_sim_tv)
    TextView mDeviceSimTv; //sim号

    @ViewInject(R.id.device_detail_device_tv)
    TextView mDeviceNameTv; //设备名称


    @ViewInject(R.id.device_detail_imei_tv)
    TextView mDeviceImeiTv; //imei

    @ViewInject(R.id.device_detail_state_tv)
    TextView mDeviceStausTv; //设备状态

    @ViewInject(R.id.device_detail_location_tv)
    TextView mDeviceLocateTv; //定位时间

    @ViewInject(R.id.device_detail_communication_tv)
    TextView mDeviceCommuTv; //最后通讯时间

    @ViewInject(R.id.device_detail_v_tv)
    TextView mDeviceSpeedTv; //车速

    @ViewInject(R.id.device_detail_lng_tv)
    TextView mDeviceLngTv; //经度

    @ViewInject(R.id.device_detail_lat_tv)
    TextView mDeviceLatTv; //纬度


    @ViewInject(R.id.device_detail_num_tv)
    TextView mDevicePlateTv; //车牌号码

    @ViewInject(R.id.device_detail_drivers_tv)
    TextView mDriverNameTv; //司机姓名

    @ViewInject(R.id.device_detail_communications_tv)
    TextView mPhoneNoTv; //手机号码


    @ViewInject(R.id.device_detail_end_tv)
    TextView mDeviceExpTv; //到期时间

    @ViewInject(R.id.device_detail_sim_layout)
    View mSimLayout;

    @ViewInject(R.id.device_detail_setting_tv)
    TextView mDeviceAddrTv; //安装位置

    @ViewInject(R.id.tv_expiration)
    TextView tvExpiration;

    @ViewInject(R.id.tvCarName)
    TextView tvCarName;

    @ViewInject(R.id.tvIccid)
    TextView tvIccid;

    @ViewInject(R.id.tvImsi)
    TextView tvImsi;

    @ViewInject(R.id.tvTotalKm)
    TextView tvTotalKm;

    @ViewInject(R.id.tvCarType)
    TextView tvCarType;

    @ViewInject(R.id.tvPower)
    TextView tvPower;


    /**
     * Shown only when the record carries a non-empty electQuantity, otherwise set to GONE.
     */
    @ViewInject(R.id.device_detail_battery_layout)
    View mBatteryFL;

    @ViewInject(R.id.device_detail_sim_line)
    View mSimLine;

    @ViewInject(R.id.device_detail_batteryView_can_use)
    TextView mCanuseTv;

    @ViewInject(R.id.device_detail_acc_layout)
    View mAccFL;

    @ViewInject(R.id.device_type_info)
    TextView tvTypeInfo;

    @ViewInject(R.id.device_power_state_tv)
    TextView device_power_state_tv;

    /**
     * Visible only when powerStatus is non-empty and not "0".
     */
    @ViewInject(R.id.device_power_state_layout)
    LinearLayout device_power_state_layout;
    @ViewInject(R.id.tv_device_power)
    TextView tv_device_power;
    @ViewInject(R.id.device_detail_totalKm_tv)
    TextView device_detail_totalKm_tv;
    @ViewInject(R.id.device_detail_totalKm_layout)
    LinearLayout device_detail_totalKm_layout;

    @ViewInject(R.id.tvRightDeviceCarColor)
    TextView tvRightDeviceCarColor;

    @ViewInject(R.id.lineKm)
    View lineKm;
    @ViewInject(R.id.lineAcc)
    View lineAcc;


    /**
     * Views from here to tv_totalKm are row labels, filled with translated text in initViews; the
     * value views above hold the device data.
     */
    @ViewInject(R.id.tv_Name)
    TextView tvDeviceName;
    @ViewInject(R.id.tv_imei)
    TextView tvImei;
    @ViewInject(R.id.tv_sim)
    TextView tvSim;
    @ViewInject(R.id.tv_battery)
    TextView tvBattery;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_acc)
    TextView tvAcc;
    @ViewInject(R.id.tv_position_time)
    TextView tvPositionTime;
    @ViewInject(R.id.tv_update_time)
    TextView tvUpdateTime;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.tv_lat)
    TextView tvLat;
    @ViewInject(R.id.tv_lng)
    TextView tvLng;
    @ViewInject(R.id.tv_address)
    TextView tvAddress;
    @ViewInject(R.id.tv_car_tim)
    TextView tvCarTim;
    @ViewInject(R.id.tv_diver_name)
    TextView tvDiverName;
    @ViewInject(R.id.tv_phone_num)
    TextView tvPhone;
    @ViewInject(R.id.tv_device_type)
    TextView tvDeviceType;
    @ViewInject(R.id.tvLeftDeviceCarColor)
    TextView tvLeftDeviceCarColor;
    @ViewInject(R.id.tv_totalKm)
    TextView tv_totalKm;

    /**
     * Last record received; null when the reply was flagged isNullRecord.
     */
    private DeviceInfoDetail mDetail;
    /**
     * Overwritten in onCreate; getDeviceDetails sends a request only when this is non-empty.
     */
    private String mImei = "";
    /**
     * Editable copy of the record, rebuilt on every getDeviceDetails call and filled by
     * setEditBean when a reply arrives.
     */
    private EditBean mEditBean;
    /**
     * Both this request code and RESULTCODE must match in onActivityResult for the details to be
     * reloaded.
     */
    public final static int REQUESTCODE = 89;
    public final static int RESULTCODE = 88;

    /**
     * Registers on EventBus before sending the request, so a reply posted afterwards reaches
     * onEventMainThread.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Precondition: the launching intent must carry an "imei" extra.
        mImei = getIntent().getExtras().getString("imei");
        initViews();
        getDeviceDetails();
    }

    /**
     * Every label text comes from mLanguageUtil by key, except the SIM label, which is a literal.
     */
    private void initViews() {
        tvDeviceName.setText(mLanguageUtil.getString("common_device_text"));
        tvImei.setText(mLanguageUtil.getString("common_imei"));
        tvSim.setText("SIM");
        tvBattery.setText(mLanguageUtil.getString("device_battery"));
        tvStatus.setText(mLanguageUtil.getString("common_state_text"));
        tvAcc.setText(mLanguageUtil.getString("common_acc_text"));
        tvPositionTime.setText(mLanguageUtil.getString("device_detail_location_time_text"));
        tvUpdateTime.setText(mLanguageUtil.getString("device_detail_communicate_time_text"));
        tvSpeed.setText(mLanguageUtil.getString("common_speed"));
        tvLat.setText(mLanguageUtil.getString("common_lat"));
        tvLng.setText(mLanguageUtil.getString("common_lng"));
        tvAddress.setText(mLanguageUtil.getString("device_detail_address_text"));
        tvExpiration.setText(mLanguageUtil.getString("common_end_time_text"));
        tvCarTim.setText(mLanguageUtil.getString("common_edit_car_text"));
        tvDiverName.setText(mLanguageUtil.getString("common_edit_drivers_text"));
        tvPhone.setText(mLanguageUtil.getString("common_communication_text"));
        tvDeviceType.setText(mLanguageUtil.getString("common_device_type"));
        tvLeftDeviceCarColor.setText(mLanguageUtil.getString("common_car_color_text"));
        tv_totalKm.setText(mLanguageUtil.getString("common_distance"));

    }

    /**
     * With an empty IMEI no request is sent and no progress dialog is shown, but a fresh EditBean
     * is still created.
     */
    private void getDeviceDetails() {

        if (!mImei.isEmpty()) {
            showProgressDialog(mLanguageUtil.getString("main_device_detail_get_ing"));
            mSProxy.Method("GetDeviceInfo", mImei);
        }
        mEditBean = new EditBean();
    }


    /**
     * Hides the back button and shows the edit image on the right of the title bar.
     */
    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_detail_text"));
        getNavigation().setShowRightImage(true);
        getNavigation().getRightIv().setImageResource(R.drawable.device_detail_edter);
    }

    /**
     * Writes one record into the value views; setEditBean has already run on the same record.
     */
    private void setDeviceDetails(DeviceInfoDetail pDetail) {
        MyLatLng vLatlng = new MyLatLng(pDetail.lat, pDetail.lng);

        // The server address is shown first; locDesc replaces it at once when non-empty, otherwise
        // the lookup result replaces it through onGetAddress.
        mDeviceAddrTv.setText(pDetail.address);
        if (pDetail.locDesc.isEmpty()) {

            //获取地址
            if (vLatlng != null) {
                Map vMap = new Map();
                // Coordinates are passed through gpsConversion before the lookup, while the lat
                // and lng rows below still show the raw values.
                vLatlng = vLatlng.gpsConversion(vLatlng);
                Map.getAddress(this, vLatlng, this);
            }
        } else {
            mDeviceAddrTv.setText(pDetail.locDesc);
        }
        tvRightDeviceCarColor.setText(pDetail.vehicleColor == null ? "" : pDetail.vehicleColor);
        mDeviceNameTv.setText(pDetail.deviceName);
        mDeviceImeiTv.setText(pDetail.imei);
        String vSimStatus;
        // The SIM status code adds a translated suffix in brackets after the number: "0" stopped,
        // "1" normal, "-1" not activated but usable; any other code adds nothing.
        switch (pDetail.simStatus) {
            case "0":
                vSimStatus = "(" + LanguageUtil.getInstance().getString("stop_use") + ")";//已停用
                break;
            case "1":
                vSimStatus = "(" + LanguageUtil.getInstance().getString("common_normal") + ")";//正常
                break;
            case "-1":
                vSimStatus = "(" + LanguageUtil.getInstance().getString("unactivated_available") + ")";//未激活可用
                break;
            default:
                vSimStatus = "";
        }
        mDeviceSimTv.setText(pDetail.sim + vSimStatus);
        mDeviceLocateTv.setText(pDetail.gpsTime);
        mDeviceCommuTv.setText(pDetail.hbTime);
        // Unit is appended directly, e.g. speed 42 shows "42km/h".
        mDeviceSpeedTv.setText(pDetail.speed + "km/h");
        mDeviceLatTv.setText(pDetail.lat + "");
        mDeviceLngTv.setText(pDetail.lng + "");
        mDeviceExpTv.setText(pDetail.expiration);
        mDevicePlateTv.setText(pDetail.plateNum);
        mDriverNameTv.setText(pDetail.driverName);
        mPhoneNoTv.setText(pDetail.driverPhone);
        tvTypeInfo.setText(pDetail.mcType);
        tvPower.setText("");
        tvImsi.setText("");
        tvCarName.setText(pDetail.vehicleName);
        tvIccid.setText(pDetail.iccid);
        tvTotalKm.setText(pDetail.totalKm + "");
        tvCarType.setText(pDetail.vehicleTypeName);

        mDeviceStausTv.setText(getStatus(pDetail.status));
        if (pDetail.accFlag != null && pDetail.accFlag.equalsIgnoreCase("0")) {

        }
        String vAccStatus = "";
        // "0" shows ACC off, "1" ACC on; any other value leaves the row empty.
        switch (pDetail.accStatus) {
            case "0":
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_off");
                break;
            case "1":
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_on");
                break;
        }
        mDeviceAccTv.setText(vAccStatus);
        Log.e("yzy1", "DeviceDetails: " + pDetail.electQuantity);
        if (pDetail.electQuantity != null && !"".equals(pDetail.electQuantity)) {
            mBatteryFL.setVisibility(View.VISIBLE);
            int power;
            // A decimal value is parsed as float and truncated, e.g. "87.6" gives 87 and shows
            // "87%"; "90" is parsed as an int and shows "90%".
            if (pDetail.electQuantity.contains(".")) {
                power = (int) Float.parseFloat(pDetail.electQuantity);
            } else {
                power = Integer.parseInt(pDetail.electQuantity);
            }
            mCanuseTv.setText(power + "%");
        } else {
            mBatteryFL.setVisibility(View.GONE);
        }

        if (pDetail.powerStatus != null && !"".equals(pDetail.powerStatus)) {
            device_power_state_layout.setVisibility(View.VISIBLE);
            tv_device_power.setText(" " + mLanguageUtil.getString("main_device_power_state"));


            // "1" shows the connected text and "0" hides the row; any other non-empty value keeps
            // the row visible without changing the state text.
            if ("1".equals(pDetail.powerStatus)) {
                device_power_state_tv.setText(mLanguageUtil.getString("main_device_power_state_connected"));
            } else if ("0".equals(pDetail.powerStatus)) {

                device_power_state_layout.setVisibility(View.GONE);

                device_power_state_tv.setText(mLanguageUtil.getString("main_device_power_state_disconnected"));
            }

        } else {
            device_power_state_layout.setVisibility(View.GONE);
        }

        if (pDetail.totalKm == 0) {
            device_detail_totalKm_layout.setVisibility(View.GONE);
            lineKm.setVisibility(View.GONE);
        } else {
            device_detail_totalKm_tv.setText(pDetail.totalKm + "km");
        }
        device_detail_totalKm_layout.setVisibility(View.GONE);
        lineKm.setVisibility(View.GONE);


    }

    /**
     * Tests substrings in order STATIC, OFF, M, so a value containing both "OFF" and "M" yields
     * the offline text; anything matching none returns the literal "status". The texts are fixed
     * strings, not read through mLanguageUtil.
     */
    private String getStatus(String pStatus) {
        if (pStatus.contains("STATIC")) {
            return "设备静止";
        } else if (pStatus.contains("OFF")) {
            return "设备离线";
        } else if (pStatus.contains("M")) {
            return "设备运动";
        }
        return "status";
    }

    /**
     * EventBus calls this on the main thread for every EventBusModel posted; only the
     * GetDeviceInfo success or failure flag combined with the caller
     * "DeviceDetailActivity.getDeviceDetails" is handled, all other events are ignored.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceInfo"))
                && pEventBusModel.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            closeProgressDialog();
            PackageModel<DeviceInfoDetail> vPackageModel = pEventBusModel.getData();
            // Code 0 means success; any other code is turned into a message by RetCode and shown
            // as a toast, leaving the screen unchanged.
            if (pEventBusModel.getCode() == 0) {
                mDetail = vPackageModel.isNullRecord ? null : vPackageModel.getData();
                if (mDetail != null && mDetail.sim != null && "".equals(mDetail.sim)) {
                }
                // setEditBean must run before setDeviceDetails; a null record skips both and keeps
                // what was shown.
                if (mDetail != null) {
                    setEditBean(mDetail);
                    setDeviceDetails(mDetail);
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceInfo"))
                && pEventBusModel.caller.equals("DeviceDetailActivity.getDeviceDetails")) {
            // Closes the dialog opened in getDeviceDetails and shows a generic send-failure
            // message.
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }


    }

    /**
     * The icon is set before the allIcon list is built, because getIconBean compares each entry
     * with mEditBean's icon; an empty icon becomes "other".
     */
    private void setEditBean(DeviceInfoDetail pDetail) {
        mEditBean.setDeviceName(pDetail.deviceName);
        mEditBean.setDriverName(pDetail.driverName);
        mEditBean.setSim(pDetail.sim);
        mEditBean.setDriverPhone(pDetail.driverPhone);
        mEditBean.setVehicleNumber(pDetail.vehicleNumber);
        mEditBean.setIcon(pDetail.icon.isEmpty() ? "other" : pDetail.icon);
        mEditBean.setVehicleColor(pDetail.vehicleColor == null ? "" : pDetail.vehicleColor);

        mEditBean.setTotalKm(pDetail.totalKm + "");
        // E.g. allIcon "car,truck,other" with icon "truck" gives three beans with only "truck"
        // selected.
        String[] vStrings = pDetail.allIcon.split(",");
        ArrayList<IconBean> vBeans = new ArrayList<>();
        for (int i = 0; i < vStrings.length; i++) {
            IconBean vBean = getIconBean(vStrings[i]);
            vBeans.add(vBean);
        }
        mEditBean.setAllIcon(vBeans);
    }

    /**
     * Selection compares ignoring case, so "Truck" matches a stored "truck".
     */
    private IconBean getIconBean(String pIcon) {
        IconBean vBean = new IconBean();
        vBean.setIconSrc(pIcon);
        vBean.setSelect(pIcon.equalsIgnoreCase(mEditBean.getIcon()));

        return vBean;
    }

    /**
     * A matching child result reloads the details, which rebuilds mEditBean and refreshes every
     * view.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE && RESULTCODE == resultCode) {
            getDeviceDetails();
        }
    }

    /**
     * Pairs with the registration in onCreate, so no further events are delivered after
     * destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Answer to the lookup started in setDeviceDetails; it overwrites the address shown from
     * pDetail.address.
     */
    @Override
    public void onGetAddress(String pAddress) {
        mDeviceAddrTv.setText(pAddress);
    }
}
