/*
 * Shows one device's live-location page in a WebView and a slide-up bottom panel with that
 * device's status and a grid of function shortcuts. The page is loaded from the API host with the
 * user's id, token, device name and IMEI, and it calls back through the "JimiApp" JavaScript
 * bridge. clickDevice updates the current device and posts message 0 to mHandler, which runs
 * showDeviceInfo on the main thread. showDeviceInfo clears the panel and sends a "GetCarDetail"
 * request; onEventMainThread receives the reply over EventBus and fills the panel through
 * setBottomText. The grid and footer buttons then open other device screens, passing the current
 * device's fields in a Bundle.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.HomeGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyCircleOverlay;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DeviceSingleWebActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        SlideBottomPanel.OnSilideBottomPanelListener, LoadingView.onNetworkRetryListener, View.OnClickListener,
        OnGetAddressCallback {

    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    public static final String USER_CAN_ADD_DEVICE = "3";
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";

    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;

    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    @ViewInject(R.id.device_detail_batteryView_can_use)
    TextView mBatterySurplus;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    public View mMapView;

    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;

    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceName;
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;

    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;

    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;

    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;

    @ViewInject(R.id.main_home_foot_orbit)
    TextView textPlayBack;
    @ViewInject(R.id.main_home_foot_track)
    TextView textTrack;

    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mBeforeDevice;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mNextDevice;

    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;

    @ViewInject(R.id.main_home_refresh_text)
    TextView mRefresh;

    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;

    @ViewInject(R.id.main_home_foot_show)
    private LinearLayout mTitleView;
    /**
     * 设备坐标和地址栏
     */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;

    private List<Device> mAllDevices = new ArrayList<Device>();
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    private boolean isAlpha = false;
    private boolean isHidden = true;
    private boolean isPause = false;
    private boolean isFirst = true;
    private SharedPre mSharedPre;
    private MyCircleOverlay mCircleOverlay;
    /**
     * 体验账号的标识
     */
    public static final String TAG_EMPT = "EMPT";
    private final String EXPERIENCEACCOUNT = "12";
    private View mEmptView;

    @ViewInject(R.id.device_single_webview)
    WebView mWebView;
    /**
     * Index into mAllDevices. The previous and next buttons in onClick only move it while the new
     * value stays within 0 to size - 1.
     */
    private int mShowDevice = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base class's onCreate runs, and the @ViewInject fields such
        // as mLoadingView are read right after it returns.
        setContentView(R.layout.activity_device_single_web);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // The starting intent must carry a Serializable "device" extra, because getExtras()
        // returns null when an intent has no extras. mCurrentDevice points at the same object, so
        // changes made through clickDevice are also seen through mDevice.
        mDevice = (Device) this.getIntent().getExtras().getSerializable("device");
        mCurrentDevice = mDevice;
        if (mDevice != null && mDevice.deviceName != null) {
            getNavigation().setNavTitle(mDevice.deviceName);
        }
        mLoadingView.setNetworkRetryListener(this);
        // Only the LoadingView's first child gets the white background.
        mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
        mSharedPre = SharedPre.getInstance(this);

        initView();

        initWebView();
    }

    private void initView() {
        mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));
        textTrack.setText(mLanguageUtil.getString("common_track"));
        textPlayBack.setText(mLanguageUtil.getString("common_trace"));
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        // JavaScript and DOM storage are needed by the location page, and the cache mode makes
        // each load fetch fresh content.
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);

        // The page reaches this activity under the name "JimiApp". Only methods marked
        // @JavascriptInterface, here clickDevice, can be called from script.
        mWebView.addJavascriptInterface(this, "JimiApp");

        // 加载H5的页面
        String vMainUserID = mSharedPre.getUserID();
        // Every query value except userId goes through URLEncoder.encode, so a device name "Car 1"
        // is sent as "Car+1". Unlike the title check in onCreate, this step needs deviceName and
        // imei to be non-null, because URLEncoder.encode(null) throws.
        String url = Constant.API_HOST
                + "/api/locationIndex?ver=2"
                + "&userId="
                + vMainUserID
                + "&subUserId="
                + URLEncoder.encode(GlobalData.getUser().id)
                + "&token="
                + URLEncoder.encode(GlobalData.getUser().loginToken)
                + "&deviceName="
                + URLEncoder.encode(mDevice.deviceName)
                + "&imei="
                + URLEncoder.encode(mDevice.imei);

        mWebView.loadUrl(url);
        // 不在日志中输出带登录令牌的完整地址
        Log.e("devlog", "url====: " + Constant.API_HOST + "/api/locationIndex");
        mWebView.setWebChromeClient(new WebChromeClient() {
                                    }
        );
        mWebView.setWebViewClient(new WebViewClient() {
            // Every path returns true, so the WebView never navigates on its own. URLs on the API
            // host are loaded again explicitly in this view, and all other URLs are handed to
            // another app.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //接口站点的页面在WebView中打开，其他地址交给系统浏览器或第三方浏览器
                if (isApiHostUrl(url)) {
                    view.loadUrl(url);
                    return true;
                }
                // ActivityNotFoundException is raised when no installed app can open the URL, for
                // example one with an unknown scheme. It is logged and swallowed, and the in-view
                // navigation stays cancelled.
                try {
                    Intent vIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    vIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    DeviceSingleWebActivity.this.startActivity(vIntent);
                } catch (ActivityNotFoundException e) {
                    Log.e("devlog", "no activity for url");
                }
                return true;
            }
        });
    }

    /**
     * Matches a URL against Constant.API_HOST by scheme and host only, ignoring case, port and
     * path. A null URL or a URL without a scheme or host gives false, and so does the same host
     * reached over a different scheme.
     */
    private boolean isApiHostUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri vTarget = Uri.parse(url);
        Uri vApi = Uri.parse(Constant.API_HOST);
        return vTarget.getScheme() != null && vTarget.getHost() != null
                && vTarget.getScheme().equalsIgnoreCase(vApi.getScheme())
                && vTarget.getHost().equalsIgnoreCase(vApi.getHost());
    }

    /**
     * Runs on the WebView's JavaScript thread, not the UI thread. It only writes the three fields
     * into the shared Device object and leaves all view work to mHandler, which runs message 0 on
     * the main thread.
     */
    @JavascriptInterface
    public void clickDevice(String imei, String name, String icon) {
        mCurrentDevice.imei = imei;
        mCurrentDevice.deviceName = name;
        mCurrentDevice.icon = icon;
        mHandler.sendEmptyMessage(0);
    }

    /**
     * The title may be at most 180 dp wide, for example 360 px at density 2.0, and is kept to one
     * line so long device names do not push the bar out of shape.
     */
    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        getNavigation().getNavTitleView().setMaxWidth((int) (180 * dm.density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setHiddenSysLeftButton();
        getNavigation().setShowRightButton(false);
        getNavigation().setShowBackButton(false);
    }


    /**
     * Hides both the previous and next buttons in every case, so they never show on this
     * single-device screen.
     */
    private void controlChangeButton() {
        mBeforeDevice.setVisibility(View.GONE);
        mNextDevice.setVisibility(View.GONE);
    }

    /**
     * Puts the panel into a loading state for the current device before its details arrive. The
     * grid stays disabled until setBottomText turns it back on, so its items cannot be tapped
     * while mDatas and mDeviceDetail still belong to the last reply.
     */
    private void showDeviceInfo() {
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mFunctions.setEnabled(false);
        if (mBottomPanel.isPanelShowing()) {
            mBottomPanel.hidePanel();
        }
        GlobalData.setDevice(mCurrentDevice);
        // A null or empty device name falls back to the IMEI.
        String name = mCurrentDevice.deviceName;
        if (name == null || name.isEmpty()) {
            name = mCurrentDevice.imei;
        }
        controlChangeButton();
        mDeviceName.setText(name);

        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);

        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);

        mBottomPanel.showPanelTitle();

        // The old values are cleared so the last device's readings do not stay on screen until the
        // new reply comes in.
        mStaticTime.setText("");
        mAccstatus.setText("");

        mDeviceSpeed.setText("");
        mStaticTime.setText("");
        mGPSNumber.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");
        // When the network state is 0 no request is sent. The error view's retry goes through
        // onNetworkRetryEvent, which sends the request again.
        if (Functions.getNetworkState(this) == 0) {
            mLoadingView.showNetworkError();
        } else {
            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        }
    }

    /**
     * Delivered on the main thread by EventBus, which finds the method by its onEventMainThread
     * name. The "isAlpha" flag is handled even while the activity is paused. Detail replies that
     * arrive while paused are dropped rather than queued.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equalsIgnoreCase("isAlpha")) {
            isAlpha = false;
            isFirst = true;
            mBottomPanel.hidePanelTitle();
        }
        if (isPause) {
            return;
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
            PackageModel<DeviceDetail> vPackageModel = pEventBusModel.getData();
            // The panel is only filled when the reply code is 0 and the record is not empty. Any
            // other reply shows the "no result" view, while a failure flag shows the network error
            // view with its retry.
            if (pEventBusModel.getCode() == 0) {
                if (!vPackageModel.isNullRecord) {
                    DeviceDetail vDevice = vPackageModel.getData();
                    mCurrentDevice.status = vDevice.status;
                    setBottomText(vDevice);
                } else {
                    mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
                }
            } else {
                mLoadingView.showNoResultData(mLanguageUtil.getString("common_not_result"));
            }

        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mLoadingView.showNetworkError(mLanguageUtil.getString("protocol_data_load_fail"));
        }


    }

    /**
     * Turns one detail reply into the panel's content. It rebuilds the menu grid, then fills the
     * status, location type, ACC, speed, times and battery, and finally hides the loader and
     * re-enables the grid.
     */
    private void setBottomText(DeviceDetail pDetail) {
        mDeviceDetail = pDetail;
        // -1 matches no menu index, so it keeps every item. A consoleFlag of "0" drops index 5,
        // and a user who is not a normal user loses index 2. For a normal user with consoleFlag
        // "0", a menu of N icons becomes N - 1 items, without index 5.
        int contrl = -1;
        int fence = -1;
        if (pDetail.consoleFlag.equalsIgnoreCase("0")) {
            contrl = 5;
        }
        if (!GlobalData.isNormalUser) {
            fence = 2;//围栏
        }
        initDatas(contrl, fence);
        // A new adapter is built for each reply, because the set of items can change with the
        // flags.
        HomeGridAdapter vAdapter = new HomeGridAdapter(mDatas, this, mFunctions);
        mFunctions.setAdapter(vAdapter);
        mFunctions.setOnItemClickListener(this);

        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }

        String name;
        if (pDetail.deviceName == null) {
            name = pDetail.imei;
        } else {
            name = pDetail.deviceName;
        }
        mDeviceName.setText(name);
        refreshDeviceStatus(pDetail.activationFlag, pDetail.expireFlag, pDetail.status, pDetail.speedType);

        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);

        // Location types other than GPS, WIFI, LBS and BEACON hide both the type and the satellite
        // count.
        if (pDetail.posType.equalsIgnoreCase("GPS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
        } else if (pDetail.posType.equalsIgnoreCase("WIFI")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
        } else if (pDetail.posType.equalsIgnoreCase("LBS")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
        } else if (pDetail.posType.equalsIgnoreCase("BEACON")) {
            setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
        } else {
            mLocateType.setVisibility(View.GONE);
            mGPSNumber.setVisibility(View.GONE);
        }

        // The ACC row is shown only when accFlag is "0". ACC values other than "0" and "1" leave
        // the row visible with the empty text set by showDeviceInfo.
        if (pDetail.accFlag != null && pDetail.accFlag.equalsIgnoreCase("0")) {
            mAccstatus.setVisibility(View.VISIBLE);
            if (pDetail.acc.equalsIgnoreCase("0")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_off"));
            } else if (pDetail.acc.equalsIgnoreCase("1")) {
                setTextOrEmpty(mAccstatus, mLanguageUtil.getString("main_device_detail_acc_on"));
            }
        } else {
            mAccstatus.setVisibility(View.GONE);
        }
        setTextOrEmpty(mDeviceSpeed, pDetail.getSpeed());
        if (pDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {

            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(pDetail.idelTiem));
        }
        // gpsNum must parse as an integer. A negative count such as "-1" is shown as "0", while
        // "7" is shown unchanged.
        setTextOrEmpty(mGPSNumber, Integer.valueOf(pDetail.gpsNum) < 0 ? "0" : pDetail.gpsNum);
        setTextOrEmpty(mLocateTime, pDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, pDetail.hbTime);
        Log.e("devlog1", "homefragment: " + pDetail.electQuantity);
        // The battery block is hidden when electQuantity is null or empty. Otherwise the value is
        // read as a whole percent, so "45" fills the gauge to 0.45 and shows "45%".
        if (pDetail.electQuantity == null || "".equals(pDetail.electQuantity)) {
            mBatteryLayout.setVisibility(View.GONE);
        } else {
            mBatteryLayout.setVisibility(View.VISIBLE);
            int percent = Integer.parseInt(pDetail.electQuantity);
            mBatteryView.setPower(percent / 100.00f);
            mBatteryText.setText(percent + "%");
            // The remaining-time line is shown only when surplusTime is present, and its text is
            // prefixed by the "device_battery_use_long" label.
            if (pDetail.surplusTime == null || "".equals(pDetail.surplusTime)) {
                mBatterySurplus.setVisibility(View.GONE);
            } else {
                mBatterySurplus.setVisibility(View.VISIBLE);
                String time = mLanguageUtil.getString("device_battery_use_long") + Functions.getIdelTiem(pDetail.surplusTime);
                mBatterySurplus.setText(time);
            }
        }

        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /**
     * The menu rows currently in the grid. onItemClick looks up the tapped position here, so this
     * list must stay in the same order as the adapter built from it.
     */
    private List<HashMap<String, Object>> mDatas;

    /**
     * Builds one icon and text map per menu index, skipping the two excluded indexes. C.MenuIcon
     * and C.MenuName are read as parallel arrays, so MenuName must be at least as long as
     * MenuIcon. C.getMenuName() is called before MenuName is read.
     */
    private List<HashMap<String, Object>> initDatas(int pContrl, int pFence) {
        mDatas = new ArrayList<HashMap<String, Object>>();
        C.getMenuName();

        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i != pContrl && i != pFence) {
                HashMap<String, Object> vMap = new HashMap<String, Object>();
                vMap.put("icon", C.MenuIcon[i]);
                vMap.put("text", C.MenuName[i]);
                mDatas.add(vMap);
            }
        }
        return mDatas;
    }

    /**
     * The checks run in a fixed order: not activated, then expired, then the live status. An
     * expired device hides the panel title and leaves the label empty. An inactive device shows
     * the unactivated label on the offline background.
     */
    private void refreshDeviceStatus(String activationFlag, String expireFlag, String pStauts, String speedType) {
        String vStatus = "";
        if (activationFlag.equals("0")) {
            mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
            vStatus = mLanguageUtil.getString("main_device_status_unactivated");
            mStaticTime.setVisibility(View.GONE);

        } else if (expireFlag.equals("0")) {
            mBottomPanel.hidePanelTitle();

        } else {
            mStaticTime.setVisibility(View.VISIBLE);
            // pStauts must be non-null for the switch. Values other than "0", "1" and "2" keep the
            // previous background and an empty label.
            switch (pStauts) {
                case "0":
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
                    vStatus = mLanguageUtil.getString("main_device_status_offline");
                    break;
                case "1":
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
                    vStatus = mLanguageUtil.getString("main_device_status_static");
                    break;

                case "2":
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                    mStaticTime.setVisibility(View.GONE);
                    vStatus = mLanguageUtil.getString("main_device_status_running");
                    break;
            }
            // A non-zero speedType on a device that is not offline replaces the label with
            // "online" and hides the idle time. For example, status "1" with speedType "1" shows
            // "online", and the static time that case "1" made visible is hidden again.
            if (!speedType.equalsIgnoreCase("0") && !pStauts.equalsIgnoreCase("0")) {
                vStatus = mLanguageUtil.getString("common_online");
                mStaticTime.setVisibility(View.GONE);
            }
        }

        setTextOrEmpty(mDviceStatus, vStatus);
        mDviceStatus.setVisibility(View.VISIBLE);
    }

    /**
     * A null text becomes an empty string, so missing fields in a reply clear their view instead
     * of keeping old text.
     */
    public void setTextOrEmpty(TextView pView, String pText) {
        pView.setText(pText == null ? "" : pText);
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShow) {
    }

    /**
     * The tapped item is recognised by its display text, not its position. Each comparison must
     * therefore equal the language entry or literal used when the menu names were built. A text
     * that matches no branch does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Bundle vBundle = new Bundle();
        String itemText = (String) mDatas.get(position).get("text");
        if (itemText.equals(mLanguageUtil.getString("common_commond"))) {
            // Commands are refused first for a trial account, and then when activationFlag is "0".
            if (Functions.isTasteAccount(this)) {
                showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
            } else if (mDeviceDetail.activationFlag.equalsIgnoreCase("0")) {
                showToast(mLanguageUtil.getString("device_expired"));
            } else {
                vBundle.putString("imei", mCurrentDevice.imei);
                vBundle.putString("icon", mCurrentDevice.icon);
                startActivity(CommandActivity.class, vBundle);
            }
        } else if (itemText.equals(mLanguageUtil.getString("common_alarm"))) {
            vBundle.putString("imei", mCurrentDevice.imei);
            startActivity(AlarmActivity.class, vBundle);
        } else if (itemText.equals(mLanguageUtil.getString("common_fence"))) {

            vBundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            vBundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            vBundle.putString("imei", mCurrentDevice.imei);
            // The coordinate is added only once a MyLatLng exists. That happens after the address
            // lookup in onClick has created one.
            if (mCurrentDevice.latLng != null) {
                vBundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            startActivity(FenceApplyActivity.class, vBundle);
        } else if (itemText.equals(mLanguageUtil.getString("common_search"))) {
            vBundle.putString("imei", mCurrentDevice.imei);
            startActivity(NavigationActivity.class, vBundle);
        } else if (itemText.equals(mLanguageUtil.getString("common_info"))) {

            vBundle.putString("imei", mCurrentDevice.imei);
            startActivity(DeviceDetailActivity.class, vBundle);

        } else if (itemText.equals(mLanguageUtil.getString("common_redio"))) {
            vBundle.putString("mctype", mDeviceDetail.mcType);
            vBundle.putString("imei", mCurrentDevice.imei);
            vBundle.putString("longRecordValue", mCurrentDevice.longTimeRecordFlag);
            startActivity(DeviceRecordActivity.class, vBundle);


        } else if (itemText.equals(mLanguageUtil.getString("common_controller"))) {//控压油电

            vBundle.putString("tripflag", mDeviceDetail.tripFlag);
            vBundle.putString("imei", mCurrentDevice.imei);
            vBundle.putString("icon", mCurrentDevice.icon);
            vBundle.putString("devicename", mCurrentDevice.deviceName);
            vBundle.putString("Status", mCurrentDevice.status);

            vBundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
            vBundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
            vBundle.putString("isobd", mDeviceDetail.isOBDflag);

            if (mCurrentDevice.latLng != null) {
                vBundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
            }
            if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                vBundle.putSerializable("userid", GlobalData.getUser().id);
            }
            // Besides the current device's fields, the controller screen receives the whole device
            // list from getDeviceList.
            vBundle.putSerializable("arraylist", getDeviceList());
            startActivity(DeviceControlActivity.class, vBundle);


        } else if (itemText.equals("车况")) {
            vBundle.putString("imei", mCurrentDevice.imei);
            vBundle.putString("devicename", mCurrentDevice.deviceName);
            startActivity(DeviceConditionActivity.class, vBundle);
        } else if (itemText.equals("远程控制")) {
            vBundle.putString("imei", mCurrentDevice.imei);
            vBundle.putBoolean("rvcFlag", mDeviceDetail.rvcFlag);
            vBundle.putBoolean("photoFlag", mDeviceDetail.photoFlag);
            vBundle.putBoolean("cameraFlag", mDeviceDetail.cameraFlag);
            vBundle.putBoolean("videoFlag", mDeviceDetail.videoFlag);
            startActivity(RemoteControlActivity.class, vBundle);
        } else if (itemText.equals("分享")) {
            // A device's position is shared from its live track page, opened as the track button does.
            onClick(textTrack);
        }


    }

    private Device mDevice;
    private Device mCurrentDevice;


    /**
     * Clears latLng and marker on the Device objects themselves, not on copies, before returning
     * them in a new ArrayList for a Bundle. The map state of mAllDevices's entries is lost after
     * each call. An empty list gives an empty ArrayList.
     */
    private Serializable getDeviceList() {
        List<Device> vList = new ArrayList<Device>();
        if (mAllDevices.size() > 0) {
            for (Device device : mAllDevices) {
                device.latLng = null;
                device.marker = null;
                vList.add(device);
            }
        }
        return (Serializable) vList;
    }


    @Override
    public void onNetworkRetryEvent() {
        mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        mLoadingView.showLoadingView();
        mLoadingView.setVisibility(View.VISIBLE);
    }

    @Override
    @OnClick({2131296987, 2131296990, 2131296988, 2131297004, 2131297011, 2131297009, 2131297001, 2131296989})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_home_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_before_car:
                // The battery block is made INVISIBLE rather than GONE, so it keeps its space in
                // the layout while switching devices.
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                // The index moves only when the new value stays inside the list. For 3 devices at
                // index 2, "next" leaves it at 2. For an empty list neither button changes it.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mShowDevice--;
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_before_next:
                if (mBatteryLayout.getVisibility() == View.VISIBLE) {
                    mBatteryLayout.setVisibility(View.INVISIBLE);
                }
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mShowDevice++;
                }
                controlChangeButton();
                break;
            case R.id.main_home_foot_orbit:
                Bundle vBundle = new Bundle();
                vBundle.putString("imei", mCurrentDevice.imei);
                vBundle.putString("devicename", mCurrentDevice.deviceName);
                vBundle.putString("icon", mCurrentDevice.icon);
                // tripFlag is read from mDevice. Because mDevice and mCurrentDevice are the same
                // object, this is the current device's value.
                vBundle.putString("tripflag", mDevice.tripFlag);
                startActivity(DevicePointWebActivity.class, vBundle);
                break;
            case R.id.main_home_foot_track:
                Bundle vBundle1 = new Bundle();
                vBundle1.putString("imei", mCurrentDevice.imei);
                vBundle1.putString("devicename", mCurrentDevice.deviceName);
                vBundle1.putString("speedType", mCurrentDevice.speedType);
                vBundle1.putString("ActivationFlag", mDeviceDetail.activationFlag);
                vBundle1.putString("ExpireFlag", mDeviceDetail.expireFlag);
                vBundle1.putSerializable("arraylist", getDeviceList());
                if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
                    vBundle1.putSerializable("userid", GlobalData.getUser().id);
                }
                startActivity(DeviceTrackWebActivity.class, vBundle1);
                break;
            case R.id.main_home_foot_close:
                mBottomPanel.hidePanelTitle();
                isAlpha = false;
                break;

            // Looks up a street address for the current device. Missing coordinates show the "no
            // address" text right away.
            case R.id.main_home_foot_see_addr:
                mSearchAddr.setVisibility(View.INVISIBLE);
                if (mCurrentDevice.lat == null || mCurrentDevice.lat.isEmpty() || mCurrentDevice.lng.isEmpty()) {
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
                } else {
                    // The MyLatLng is created only once per device object and converted in place
                    // by gpsConversion. Later lookups reuse the converted point.
                    if (mCurrentDevice.latLng == null) {
                        mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                        mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                    }
                    mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText("main_device_addr_get_ing");
                    // Message 2 is a 10 second timeout that shows the "no address" text. A
                    // non-empty result in onGetAddress removes it before it fires.
                    mHandler.sendEmptyMessageDelayed(2, 10000);
                    Map vMap = new Map();
                    vMap.getAddress(this, mCurrentDevice.latLng, this);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        // isPause gates onEventMainThread. Detail replies are applied only between onResume and
        // onPause.
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    public void onDestroy() {
        isPause = true;
        // Pairs with the register call in onCreate, so events stop being delivered to this
        // activity once it is destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onGetAddress(String pAddress) {
        // An empty address is ignored, which leaves the pending timeout to show the "no address"
        // text after 10 seconds.
        if (!pAddress.isEmpty()) {
            mHandler.removeMessages(2);
            mSearchAddr.setVisibility(View.GONE);
            mAddress.setText(pAddress);
        }
    }

    /**
     * Handler处理类
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    showDeviceInfo();
                    break;
                case 1:
                    if (mAllDevices != null && mAllDevices.size() == 1 && isFirst) {
                        if (mAllDevices.get(0) != null) {
                            if (mAllDevices.get(0).lat != null && !mAllDevices.get(0).lat.isEmpty()) {
                                mShowDevice = 0;
                            }
                        }
                    }
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                default:
                    break;
            }
        }
    };
}
