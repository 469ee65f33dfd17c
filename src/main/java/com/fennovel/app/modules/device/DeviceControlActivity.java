/*
 * Shows the control screen for one tracked device and sends it quick commands. getIntentDatas
 * reads the device from the launching intent and sets the title and status text.
 * getFastInstruction then asks the server for the device's quick-command state. The reply arrives
 * as an EventBus event in onEventMainThread, which hands it to reSetRadioGroup to set up buttons,
 * icons and per-command password flags. Button taps go through sendCommand, which either sends
 * "FastSendIns" at once or opens a password dialog first. A successful send makes respondCommand
 * queue three re-queries through mHandler, which onDestroy clears along with the EventBus
 * registration.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.QueryFastInstructionModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.CommandDialog;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

@ContentView(value = R.layout.device_control_activity)
public class DeviceControlActivity extends BaseActivity implements View.OnClickListener {
    //设备类型
    @ViewInject(R.id.device_menu_item_icon)
    ImageView mDeviceLock;
    /**
     * reSetRadioGroup sets this from fortifyStatus: "0" shows the unlocked icon, "1" the locked
     * one, and any other value leaves the current image.
     */
    @ViewInject(R.id.device_lock_status)
    ImageView mDeviceLockStatus;
    /**
     * This is hidden when the query returns no powerValue and shows a prompt when powerValue is
     * empty; tapping it in the empty case sends a powerValue request.
     */
    @ViewInject(R.id.device_data_value)
    TextView mPowerV;
    //设备状态
    @ViewInject(R.id.device_control_status)
    TextView mDeviceStatus;
    //快速控制
    @ViewInject(R.id.radio_group)
    RadioGroup mRadioGroup;
    /**
     * This and the next three buttons are hidden by reSetRadioGroup when their show flag is "0",
     * and nothing in this class makes them visible again.
     */
    @ViewInject(R.id.device_control_rb_set)
    RadioButton mSet;
    @ViewInject(R.id.device_control_rb_unset)
    RadioButton mCancleSet;
    @ViewInject(R.id.device_control_rb_cutedwon)
    RadioButton mCuteDown;
    @ViewInject(R.id.device_control_rb_findcar)
    RadioButton mTraceCar;
    @ViewInject(R.id.tv_zilin)
    TextView tvCommand;
    @ViewInject(R.id.tv_status)
    TextView tvStatus;
    @ViewInject(R.id.tv_nav)
    TextView tvNav;
    @ViewInject(R.id.tv_trace)
    TextView tvTrace;
    @ViewInject(R.id.tv_warn)
    TextView tvWarn;
    @ViewInject(R.id.tv_track)
    TextView tvTrack;
    @ViewInject(R.id.tv_fence)
    TextView mFence;
    /**
     * This selects between the web-map and native-map activities for the trace and track entries.
     */
    private boolean mIsShowWebMap;
    private SharedPreferences mSharedPreferences;
    /**
     * 偏移后的经纬度
     **/
    private MyLatLng mLatLng;
    /**
     * Both flags are compared with equalsIgnoreCase against "0", so the intent must supply them or
     * getIntentDatas throws.
     */
    private String mExpireFlag;//欠费标识
    private String mActivationFlag;//激活标识
    private SharedPre mSp;
    /**
     * 位置
     **/
    private MyLatLng mLat = new MyLatLng(0.0, 0.0);
    /**
     * This is the navigation title; it falls back to the IMEI when the device name is empty.
     */
    private String vDeviceName = "";
    /**
     * IMEI号
     **/
    private String mImei = "";
    //地图是否显示
    private boolean isMapShow = false;
    //地图是否初始化完成
    private boolean isMapInitOK = false;
    private String mStatus;
    /**
     * When true, the oil/power button sends a cut command; when false, it sends a restore.
     * reSetRadioGroup sets it from oilEleStatus.
     */
    private boolean flag = true;
    private boolean fortifyStatus = false;
    private String mTripFlag = "";
    //图标
    private String mIcon = "other";
    private String mIsOBD = "0";
    private String mName;
    private MyBitmapDescriptor vOfflineDescriptor;
    private MyBitmapDescriptor vRunningDescriptor;
    private MyBitmapDescriptor vStaticDescriptor;
    private String carName = "car";//车辆图标
    private QueryFastInstructionModel mFastIns;
    private int commandType = 0;
    private int deviceType = 0;
    /**
     * These are per-command password flags: only "1" opens the password dialog. reSetRadioGroup
     * replaces a missing value with "0". They stay null until the first query result arrives, so a
     * tap before that sends directly.
     */
    private String setFortifyPassword, cancelFortifyPassword, intrOilElePassword, recOilElePassword, findCarPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the query is issued lets its result event reach onEventMainThread.
        EventBus.getDefault().register(this);
        mSp = SharedPre.getInstance(this);
        getIntentDatas();
        //判断查看设备界面是否使用网页地图
        mSharedPreferences = getSharedPreferences("web_map_shared", Context.MODE_PRIVATE);
        mIsShowWebMap = mSharedPreferences.getBoolean("is_show_web_map", false);
        initView();
        // The dialog is closed either by an early return in getFastInstruction or by the query's
        // success or failure handler.
        showProgressDialog(mLanguageUtil.getString("check_command"), true);
        getFastInstruction();
    }

    /**
     * With no network it shows a toast and closes the progress dialog. With an empty IMEI it
     * closes the dialog silently. Otherwise it starts the asynchronous "QueryFastInstruction"
     * call, whose answer comes back as an event. mHandler also calls this for the post-command
     * refreshes.
     */
    private void getFastInstruction() {
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            closeProgressDialog();
            return;
        } else {
            if (!mImei.isEmpty()) {
                mSProxy.Method("QueryFastInstruction", mImei);
            } else {
                closeProgressDialog();
            }
        }
    }

    private void initView() {
        mSet.setText(mLanguageUtil.getString("device_command_arm"));
        mCancleSet.setText(mLanguageUtil.getString("device_command_disarm"));
        mCuteDown.setText(mLanguageUtil.getString("device_command_oilpower"));
        mTraceCar.setText(mLanguageUtil.getString("device_control_search"));
        tvStatus.setText(mLanguageUtil.getString("main_device_status"));
        tvCommand.setText(mLanguageUtil.getString("main_list_commond"));
        tvNav.setText(mLanguageUtil.getString("common_navagation"));
        tvTrace.setText(mLanguageUtil.getString("common_trace"));
        tvWarn.setText(mLanguageUtil.getString("common_alarm"));
        tvTrack.setText(mLanguageUtil.getString("common_track"));
        mFence.setText(mLanguageUtil.getString("common_fence"));
        // INVISIBLE rather than GONE keeps the fence entry's space in the layout for users who are
        // not normal users.
        if (!GlobalData.isNormalUser) {
            mFence.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The extras must hold non-null devicename, ActivationFlag, ExpireFlag and Status strings, or
     * the isEmpty, equalsIgnoreCase or switch calls below throw. The status text has a fixed
     * priority: unactivated first, then arrears, then the live status. For example, ActivationFlag
     * "1", ExpireFlag "0" and Status "2" shows the arrears text, not running.
     */
    private void getIntentDatas() {
        Intent vIntent = getIntent();
        /*设备IMEI号*/
        mImei = vIntent.getExtras().getString("imei");
        mTripFlag = vIntent.getExtras().getString("tripflag");
        /*设备状态*/
        mStatus = vIntent.getExtras().getString("Status");
        mIcon = vIntent.getExtras().getString("icon");
        mIsOBD = vIntent.getExtras().getString("isobd");
        mName = vIntent.getExtras().getString("devicename");
        mLat.mLatLng = (LatLng) vIntent.getParcelableExtra("latlng");
        mExpireFlag = vIntent.getExtras().getString("ExpireFlag");
        mActivationFlag = vIntent.getExtras().getString("ActivationFlag");
        // This must be set before initNavigationBar, which uses it as the title.
        vDeviceName = mName.isEmpty() ? mImei : mName;
        initNavigationBar();
        //经纬度转化器
        if (mLat.mLatLng != null) {
            MyLatLng vLatLng = new MyLatLng(mLat.mLatLng.latitude, mLat.mLatLng.longitude);
            // The converted coordinate is computed only when a latlng extra was passed; otherwise
            // mLatLng stays null.
            mLatLng = vLatLng.gpsConversion(vLatLng);
        }
        if (mActivationFlag.equalsIgnoreCase("0")) {
            mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_unactivated"));
        } else {
            if (mExpireFlag.equalsIgnoreCase("0")) {
                mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_arrearage"));
            } else {
                /*0=离线，1=静止，2=行驶*/
                switch (mStatus) {
                    case "0":
                        mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_offline"));
                        break;
                    case "1":
                        mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_static"));
                        break;
                    case "2":
                        mDeviceStatus.setText(mLanguageUtil.getString("main_device_status_running"));
                        break;
                    // For an unknown status code the status text keeps whatever the layout set.
                    default:
                        break;
                }
            }
        }
    }

    @Override
    public void initNavigationBar() {
        DisplayMetrics vDm = getResources().getDisplayMetrics();
        // The maximum title width is 210 dp converted to pixels; for example, at density 3.0 that
        // is 630 px.
        getNavigation().getNavTitleView().setMaxWidth(((int) (vDm.density * 210)));
        getNavigation().getNavTitleView().setMaxLines(1);
        // The inflated button opens DeviceDetailActivity for this IMEI. clearRightBar runs before
        // addRightBar so the default right-hand items are replaced, not kept alongside it.
        LinearLayout vLayout = (LinearLayout) getLayout(R.layout.device_control_title_imgbtn);
        ImageButton vRightBtn = (ImageButton) vLayout.findViewById(R.id.img_vedio);
        if (!vDeviceName.isEmpty()) {
            mNavigation.setNavTitle(vDeviceName);
        }
        mNavigation.setShowRightButton(false);
        vRightBtn.setImageResource(R.drawable.device_control_title_right);
        vRightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle vBundle = new Bundle();
                vBundle.putString("imei", mImei);
                startActivity(DeviceDetailActivity.class, vBundle);
            }
        });
        mNavigation.setOnMenuClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mNavigation.clearRightBar();
        mNavigation.addRightBar(vLayout);
        mNavigation.setNavBackgroundImageRes(R.color.common_transparent);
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
    public void onDestroy() {
        // Dropping pending refresh messages stops delayed getFastInstruction calls from running
        // against a destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    @OnClick(value = {R.id.device_data_value, R.id.device_control_rb_set, R.id.device_control_rb_unset,
            R.id.device_control_rb_cutedwon, R.id.device_control_rb_findcar, R.id.tv_zilin, R.id.tv_nav, R.id.tv_trace,
            R.id.tv_warn, R.id.tv_track, R.id.tv_fence})
    public void onClick(View v) {
        Bundle vBundle;
        // Each tap builds its own bundle, while the track and fence entries pass on the entire
        // incoming extras instead.
        vBundle = new Bundle();
        switch (v.getId()) {
            case R.id.tv_zilin:
                // Trial accounts get a no-permission toast instead of the command screen.
                if (Functions.isTasteAccount(this)) {
                    showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
                } else {
                    vBundle.putString("imei", mImei);
                    vBundle.putString("icon", mIcon);
                    startActivity(CommandActivity.class, vBundle);
                }
                break;
            case R.id.tv_trace:
                vBundle.putString("imei", mImei);
                vBundle.putString("icon", mIcon);
                vBundle.putString("devicename", mName);
                vBundle.putString("tripflag", mTripFlag);
                vBundle.putString("isobd", mIsOBD);
                if (mIsShowWebMap) {
                    startActivity(DevicePointWebActivity.class, vBundle);
                } else {
                    startActivity(DevicePointActivity.class, vBundle);
                }
                break;
            case R.id.tv_track:
                if (mIsShowWebMap) {
                    startActivity(DeviceTrackWebActivity.class, getIntent().getExtras());
                } else {
                    startActivity(DeviceTrackActivity.class, getIntent().getExtras());
                }
                break;
            case R.id.tv_warn:
                vBundle.putString("imei", mImei);
                startActivity(AlarmActivity.class, vBundle);
                break;
            case R.id.tv_nav:
                vBundle.putString("imei", mImei);
                startActivity(NavigationActivity.class, vBundle);
                break;
            case R.id.device_data_value:
                // A voltage request is sent only when the last query returned a powerValue that is
                // present but empty. The password flag "0" means it never prompts.
                if (mFastIns != null) {
                    if (mFastIns.powerValue != null) {
                        if (mFastIns.powerValue.isEmpty()) {
                            sendCommand("powerValue", mLanguageUtil.getString("device_command_getvoltage"), "0");
                        }
                    }
                }
                break;
            case R.id.device_control_rb_set://设防
                commandType = 0;
                sendCommand("setDefence", mLanguageUtil.getString("device_command_arm"), setFortifyPassword);
                break;
            case R.id.device_control_rb_unset://撤销设防
                commandType = 1;
                sendCommand("cancelDefence", mLanguageUtil.getString("device_command_disarm"), cancelFortifyPassword);
                break;
            case R.id.device_control_rb_cutedwon://电断油断
                // The choice between cut and restore depends on the last query's oilEleStatus,
                // through flag.
                if (flag) {
                    commandType = 2;
                    sendCommand("interruptOilAndElect", mLanguageUtil.getString("device_command_oilpower"), intrOilElePassword);
                } else {
                    commandType = 3;
                    sendCommand("recoveryOilAndElect", mLanguageUtil.getString("device_command_restoreoli"), recOilElePassword);
                }
                break;
            case R.id.tv_fence:
                startActivity(FenceApplyActivity.class, getIntent().getExtras());
                break;
            case R.id.device_control_rb_findcar://寻车
                commandType = 3;
                sendCommand("findCar", mLanguageUtil.getString("device_control_search"), findCarPassword);
                break;
        }
    }

    /**
     * The commandType parameter shadows the field of the same name; the parameter is the string
     * sent to the server. With no logged-in user nothing happens. A trial account gets a toast. A
     * passwordStatus of "1" defers the send to the dialog. Any other value, including null, sends
     * immediately behind a progress dialog.
     */
    private void sendCommand(String commandType, String command, String passwordStatus) {
        Log.e("APi", "findCarPassword:  = " + findCarPassword);
        Log.e("APi", "setFortifyPassword:  = " + setFortifyPassword);
        Log.e("APi", "intrOilElePassword:  = " + intrOilElePassword);
        Log.e("APi", "recOilElePassword:  = " + recOilElePassword);
        Log.e("APi", "findCarPassword:  = " + findCarPassword);
        if (GlobalData.getUser() != null) {

            if (Functions.isTasteAccount(this)) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
            } else {
                if ("1".equals(passwordStatus)) {
                    showDialog(commandType, command);
                } else {
                    showProgressDialog(mLanguageUtil.getString("send_command"));
                    mSProxy.Method("FastSendIns", mImei, commandType, command);
                }
            }
        }
    }

    /**
     * eventBus的回调方法
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        // A FastSendIns success event with code 255 is treated as accepted: the server's message
        // string is shown and respondCommand schedules refreshes. Any other code is turned into a
        // message by RetCode.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("FastSendIns"))) {
            closeProgressDialog();
            PackageModel<String> vPackage = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 255) {
                String data = vPackage.getData();
                showToast(data);
                respondCommand();
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("FastSendIns"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
        // This is a separate if, not an else-if, so every event is checked against both the
        // command flags and the query flags.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("QueryFastInstruction"))) {
            closeProgressDialog();
            PackageModel<QueryFastInstructionModel> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                // On an empty record, mFastIns keeps its previous value and the buttons are not
                // reset.
                if (!vPackageModel.isNullRecord) {
                    mFastIns = vPackageModel.getData();
                    reSetRadioGroup(mFastIns);
                } else {
                    showToast(mLanguageUtil.getString("common_not_data"));
                }
            } else {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("QueryFastInstruction"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    //刷新状态
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only message 0 is handled, and each one triggers a full re-query of the command
            // state.
            switch (msg.what) {
                case 0:
                    Log.e("lzx", "handleMessage: 显示电压...");
                    getFastInstruction();
                    break;
            }
        }
    };

    /**
     * The three messages arrive at 0, 2000 and 4000 ms. Each one starts a query whose reply runs
     * reSetRadioGroup again, so the lock icon, voltage and oil button label follow the device as
     * the command takes effect.
     */
    private void respondCommand() {
        // 立即、2秒后、4秒后各刷新一次状态
        mHandler.sendEmptyMessage(0);
        mHandler.sendEmptyMessageDelayed(0, 2 * 1000);
        mHandler.sendEmptyMessageDelayed(0, 4 * 1000);
    }

    /**
     * This maps one query result onto the screen and caches the password flags that sendCommand
     * reads. The show flags are compared with equals on the model field, so each of them must be
     * non-null.
     */
    private void reSetRadioGroup(QueryFastInstructionModel mFastIns) {
        if ("0".equals(mFastIns.fortifyStatus)) {
            mDeviceLockStatus.setImageResource(R.drawable.device_unlock_icon);
        } else if ("1".equals(mFastIns.fortifyStatus)) {
            mDeviceLockStatus.setImageResource(R.drawable.device_locked_icon);
        }
        if (mFastIns.powerValue == null) {
            mPowerV.setVisibility(View.GONE);
        } else {
            // An empty voltage shows a prompt instead of a number; tapping that prompt sends the
            // voltage request in onClick.
            if (mFastIns.powerValue.isEmpty()) {
                mPowerV.setVisibility(View.VISIBLE);
                mPowerV.setText(mLanguageUtil.getString("show_power_value"));
            } else {
                mPowerV.setVisibility(View.VISIBLE);
                mPowerV.setText(String.format(mLanguageUtil.getString("device_date_value_text"), mFastIns.powerValue));
            }
        }
        if (mIcon != null && !mIcon.isEmpty()) {
            //设置网络图标
            StringBuffer vSrc = new StringBuffer(Constant.ICON_HOST);
            if (mStatus != null) {
                if (mStatus.equals("0")) {
                    vSrc.append("console_").append(mIcon)
                            .append("_").append("offline")
                            .append("_3.png");
                } else {
                    vSrc.append("console_").append(mIcon)
                            .append("_").append("online")
                            .append("_3.png");
                }
                mImageHelper.loadImage(vSrc.toString(), mDeviceLock);
            }
        }

        if (mFastIns.setFortifyShow.equals("0")) {
            mSet.setVisibility(View.GONE);
        }
        if (mFastIns.cancelFortifyShow.equals("0")) {
            mCancleSet.setVisibility(View.GONE);
        }
        if (mFastIns.oilEleShow.equals("0")) {
            mCuteDown.setVisibility(View.GONE);
        }
        //是否显示切断油电恢复油电  0==切断，1==恢复
        if (mFastIns.oilEleStatus != null && mFastIns.oilEleStatus.equals("1")) {
            mCuteDown.setText(mLanguageUtil.getString("device_command_restoreoli"));
            flag = false;
        } else {
            mCuteDown.setText(mLanguageUtil.getString("device_command_oilpower"));
            flag = true;
        }
        if (mFastIns.findCarShow.equals("0")) {
            mTraceCar.setVisibility(View.GONE);
        }
        if (mFastIns.fortifyStatus != null && mFastIns.fortifyStatus.equals("0")) {
            fortifyStatus = true;
        }
        Log.e("Api", "mFastIns.setFortifyPassword:  = " + mFastIns.setFortifyPassword);
        Log.e("Api", "mFastIns.cancelFortifyPassword:  = " + mFastIns.cancelFortifyPassword);
        Log.e("Api", "mFastIns.intrOilElePassword:  = " + mFastIns.intrOilElePassword);
        Log.e("Api", "mFastIns.recOilElePassword:  = " + mFastIns.recOilElePassword);
        // A missing flag becomes "0", which sendCommand treats as no password.
        setFortifyPassword = mFastIns.setFortifyPassword == null ? "0" : mFastIns.setFortifyPassword;
        cancelFortifyPassword = mFastIns.cancelFortifyPassword == null ? "0" : mFastIns.cancelFortifyPassword;
        intrOilElePassword = mFastIns.intrOilElePassword == null ? "0" : mFastIns.intrOilElePassword;
        recOilElePassword = mFastIns.recOilElePassword == null ? "0" : mFastIns.recOilElePassword;
        findCarPassword = mFastIns.findCarPassword == null ? "0" : mFastIns.findCarPassword;
    }

    /**
     * This builds an icon URL from mcUseScrope and fortifyStatus, using "0" when fortifyStatus is
     * null. For example, fortifyStatus "1" gives ICON_HOST + "console_" + mcUseScrope +
     * "_1_3.png". It also sets deviceType to 1 whenever mcUseScrope is present.
     */
    private String appendIconSrc(QueryFastInstructionModel mFastIns) {
        StringBuffer vSrc = new StringBuffer(Constant.ICON_HOST);
        if (mFastIns.fortifyStatus == null) {
            vSrc.append("console_").append(mFastIns.mcUseScrope)
                    .append("_").append("0")
                    .append("_3.png");
        } else {
            vSrc.append("console_").append(mFastIns.mcUseScrope)
                    .append("_").append(mFastIns.fortifyStatus)
                    .append("_3.png");
        }
        if(mFastIns.mcUseScrope != null){
            deviceType = 1;
        }
        return vSrc.toString();
    }

    /**
     * This reads the mFastIns field, so it needs a completed query. The result has the form
     * ICON_HOST + "console_" + mcUseScrope + "_" + imagType + "_3.png".
     */
    private String responseImgUrl(String imagType) {
        StringBuffer vSrc = new StringBuffer(Constant.ICON_HOST);
        vSrc.append("console_").append(mFastIns.mcUseScrope)
                .append("_").append(imagType)
                .append("_3.png");
        return vSrc.toString();
    }

    /**
     * The confirm action is attached to the dialog's negative-button listener. Its parameters are
     * captured so the send uses the command chosen when the dialog opened.
     */
    private void showDialog(final String commandTypeArgs, final String commandArgs) {
        //创建控件
        final CommandDialog dialog = new CommandDialog(this);
        dialog.createDialog();
        dialog.setButtonNegativeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String commandPassword = dialog.getCommandPassword();
                // An empty entry or a wrong password only shows a toast and leaves the dialog open
                // for another try.
                if (TextUtils.isEmpty(commandPassword)) {

                    showToast(mLanguageUtil.getString("common_input_pwd"));
                } else {

                    // The entered text is checked against the user password kept in SharedPre;
                    // only a match dismisses the dialog and sends, behind a non-cancelable
                    // progress dialog.
                    if (commandPassword.equals(mSp.getUserPswd())) {

                        dialog.dismiss();
                        showProgressDialog(mLanguageUtil.getString("send_command"), false);
                        mSProxy.Method("FastSendIns", mImei, commandTypeArgs, commandArgs);
                    } else {
                        showToast(mLanguageUtil.getString("wrong_commmand_password"));
                    }
                }
            }
        });
        dialog.show();
    }
}
