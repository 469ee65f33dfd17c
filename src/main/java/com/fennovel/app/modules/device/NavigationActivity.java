/*
 * Shows a tracked device's latest position as a destination on an embedded map, plans a driving
 * route to it from the user's position, and hands navigation off either to an in-app navigator
 * (when Constant.MAP_TYPE is "baidu") or to an installed external map app. onCreate collects the
 * installed map apps into mDatas, starts a location poll that repeats every 15 seconds through
 * mHandler, and builds the map. onMapReady then captures the start point from GlobalData. Location
 * replies arrive in onEventMainThread, which moves mEndLatlng only when the position changes, then
 * queues an address lookup and re-plans the route. Polling stops in onPause and onDestroy and
 * restarts in onResume after a pause.
 */
package com.fennovel.app.modules.device;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.NavigationAppAdapter;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.fennovel.map.listener.OnRoutePlanCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_map_foot_layout)
public class NavigationActivity extends BaseActivity implements View.OnClickListener, OnMapReadyCallback, OnGetAddressCallback, OnLocationListener {

    /**
     * Device id read from the intent extras; it is sent with every location request and forwarded
     * to the in-app navigator screen.
     */
    private String mImei = "";
    private View mMapView;
    private Map mMap;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.navigation_end_addr)
    TextView mAddressTv;
    @ViewInject(R.id.navigation_distance)
    TextView mDistanceTv;
    @ViewInject(R.id.navigation_layout_bottom)
    LinearLayout mNaviLayout;
    @ViewInject(R.id.navigation_layout_right)
    TextView mNavigationTv;
    @ViewInject(R.id.popuwindow_bg)
    LinearLayout mBackGround;
    private MyBitmapDescriptor mDeviceDescriptor;
    /**
     * Message codes for mHandler: GET_ADDRESS_FOR_LATLNG reverse-geocodes mEndLatlng, and
     * GET_DEVICE_LOCATION runs one poll and then reschedules itself.
     */
    private static final int GET_ADDRESS_FOR_LATLNG = 100;

    private static final int GET_DEVICE_LOCATION = 102;
    public static final int DRIVINGSEARCH = 1;

    /**
     * Poll interval in milliseconds: 15 * 1000 = 15000.
     */
    public static final int GET_DEVICE_LOCATION_DELAY = 15  * 1000;

    private OnMyNaviInitListener onMyNaviInitListener;
    private OnJumpToNavigatorListener onJumpToNavigatorListener;

    /**
     * User position taken from GlobalData in onMapReady; while it is null the navigate click
     * returns without doing anything.
     */
    private MyLatLng mStartLatlng;
    /**
     * Last accepted device position; it stays null until the first successful reply that carries
     * both coordinates.
     */
    private MyLatLng mEndLatlng;

    /**
     * Installed external map apps, filled once in getIntentDatas. initView hands this same list to
     * the popup adapter, and the in-app navigator receives it as a serialized extra.
     */
    private ArrayList<MapAppBean> mDatas = new ArrayList<>();

    public static final String MAP_TYPE_LIST = "map_type_list";
    public static final String START_LOCATION = "start_location";

    /**
     * True until the first routePlan callback fires. It decides whether planning shows a progress
     * dialog and whether a request failure shows a toast, and it is passed into routePlan.
     */
    private boolean isFirstPlanRout = true;

    /**
     * Limits the "no result" toast to the first empty reply; it is also cleared once any position
     * has been accepted.
     */
    private boolean isFirstRequest = true;

    /**
     * Set in onPause so that onResume restarts polling only after a real pause; the first onResume
     * after onCreate must not add a second poll loop to the one onCreate already started.
     */
    private boolean isPuse = false;

    private String authinfo = null;

    /**
     * Created on the UI thread with the no-argument constructor, so messages are handled on the
     * main looper and may touch views.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_ADDRESS_FOR_LATLNG: {
                    // The end point is converted with gpsConversion before reverse geocoding; the
                    // address comes back through onGetAddress.
                    Map.getAddress(getApplicationContext(), mEndLatlng.gpsConversion(mEndLatlng), NavigationActivity.this);
                    break;
                }
                case GET_DEVICE_LOCATION: {
                    getDeviceLocation();
                    // One queued message keeps polling indefinitely until removeMessages is
                    // called. Sending an extra GET_DEVICE_LOCATION while one is already pending
                    // would start a second, parallel poll loop.
                    sendEmptyMessageDelayed(GET_DEVICE_LOCATION, GET_DEVICE_LOCATION_DELAY);
                    break;
                }
            }
        }
    };
    private PopupWindow mPopupWindow;
    private ListView mListView;

    /**
     * Handles the navigate button. It requires network access and both endpoints. For the "baidu"
     * map type it starts in-app route planning, but only after the navigation engine has
     * initialised. For other types it opens the external-app popup, or shows a toast when no
     * supported app is installed.
     */
    @Override
    @OnClick(R.id.navigation_layout_right)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.navigation_layout_right: {

                if (!OkHttp3Utils.isNetworkReachable(this)) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }

                if (mStartLatlng == null || mEndLatlng == null) return;
                if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {

                    // When the engine has not initialised, the click does nothing; the button also
                    // stays disabled until initSuccess runs.
                    if (mMap.isNaviInited()) {
                        showProgressDialog(mLanguageUtil.getString("navagation_go_to_navigation"));
                        mMap.routeplanToNavi(this, mStartLatlng, mEndLatlng);
                    }
                } else {

                    if (mDatas.size() > 0) {
                        showMapAPP();
                    } else {
                        showToast(mLanguageUtil.getString("navagation_map_app_no_find"));
                    }
                }
                break;
            }
        }
    }


    /**
     * Set in onDestroy so that a poll firing late sends no request.
     */
    private boolean isDestroy = false;


    /**
     * Order matters here. getIntentDatas fills mDatas before initView binds the adapter to it.
     * mMap must exist before initNavigation and getMap are called. Polling starts before the map
     * is ready, so the first reply can arrive before onMapReady has set mStartLatlng.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWidgets();

        Map.activityList.add(this);
        // Registration is needed for onEventMainThread to receive replies; onDestroy unregisters.
        EventBus.getDefault().register(this);
        checkLocationPermission();

        getIntentDatas();


        mMap = new Map();
        if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
            // Kept disabled until initSuccess, because navigation cannot start before the engine
            // is ready.
            mNavigationTv.setEnabled(false);
            onMyNaviInitListener = new OnMyNaviInitListener() {
                @Override
                public void onAuthResult(int status, String msg) {

                    // A status of 0 means authorisation succeeded; either result is only logged.
                    if (0 == status) {
                        authinfo = "key校验成功!";
                    } else {
                        authinfo = "key校验失败, " + msg;
                    }

                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            LogUtil.e("navigation", authinfo);
                        }
                    });
                }

                @Override
                public void initSuccess() {
                    mMap.initSetting("YOUR_TTS_APP_ID");
                    mNavigationTv.setEnabled(true);
                }

                @Override
                public void initStart() {
                    LogUtil.e("navigation", "百度导航引擎初始化开始");
                }

                @Override
                public void initFailed() {
                    LogUtil.e("navigation", "百度导航引擎初始化失败");

                }
            };


            // After routeplanToNavi succeeds, this opens the in-app navigator with the imei, the
            // end coordinates, the app list and the start point. A planning failure closes the
            // dialog and shows a toast instead.
            onJumpToNavigatorListener = new OnJumpToNavigatorListener() {
                @Override
                public void onJumpToNavigator() {
                    closeProgressDialog();
                    Intent intent = new Intent(NavigationActivity.this, BaiduNavigationActivity.class);
                    Bundle b = new Bundle();
                    b.putString("imei", mImei);
                    b.putDouble("lat", mEndLatlng.latitude);
                    b.putDouble("lng", mEndLatlng.longitude);
                    b.putSerializable(MAP_TYPE_LIST, mDatas);
                    b.putParcelable(START_LOCATION, mStartLatlng.mLatLng);
                    intent.putExtras(b);
                    startActivity(intent);
                }

                @Override
                public void onRoutePlanFailed() {
                    LogUtil.e("navigation", "算路失败");
                    closeProgressDialog();
                    showToast(mLanguageUtil.getString("device_check_failed"));
                }
            };

            mMap.initNavigation(this, onMyNaviInitListener, onJumpToNavigatorListener);

        }

        // The first location reply closes this dialog, whether it carries the success flag or the
        // failure flag.
        showProgressDialog(mLanguageUtil.getString("navagation_get_position"));
        mHandler.sendEmptyMessage(GET_DEVICE_LOCATION);

        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);

        mMap.setOnMapReadyCallback(this);
        // The location button recentres the map on GlobalData's position, which onLocationResult
        // keeps current.
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                mMap.location(GlobalData.getLatLng());
            }
        });

        initView();
    }

    private void initWidgets() {
        mNavigationTv.setText(mLanguageUtil.getString("common_navagation"));
    }

    /**
     * On API 23 and above, fine location is requested at runtime with request code 1, the code
     * that onRequestPermissionsResult checks.
     */
    private void checkLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            // grantResults is empty when the request was interrupted
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            }
        }
    }


    /**
     * Builds the external-app chooser popup once. The adapter shares the mDatas list, so the
     * positions in the list match the indices used in onItemClick.
     */
    private void initView() {
        View vView = LayoutInflater.from(this).inflate(R.layout.device_navigtion_map_app_list, null);
        TextView tvMapList = (TextView) vView.findViewById(R.id.device_navigation_list_title);

        tvMapList.setText(mLanguageUtil.getString("navagation_map_app_to_navigation"));
        mPopupWindow = new PopupWindow(vView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mListView = (ListView) vView.findViewById(R.id.device_navigation_list_view);
        NavigationAppAdapter vAdapter = new NavigationAppAdapter(this);
        vAdapter.setData(mDatas);
        mListView.setAdapter(vAdapter);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The bean id picks the app: 1, 2, 3 and 4 go to the matching goTo... methods.
                // Apps launch only while some location provider is enabled; otherwise a toast is
                // shown and the popup stays open.
                MapAppBean vBean = mDatas.get(position);
                if (gPSIsOPen(NavigationActivity.this)) {
                    MyLatLng vEndLatlng;
                    switch (vBean.id) {
                        case 1:

                            // Only id 1 receives the gpsConversion result; ids 2, 3 and 4 receive
                            // the raw mLatLng coordinates.
                            vEndLatlng = mEndLatlng.gpsConversion(mEndLatlng);
                            goToBaiduMapNavigation(vEndLatlng.longitude, vEndLatlng.latitude, "寻车", "导航");
                            break;
                        case 2:

                            goToGaodeMapNavigation("trackerapp", "", "" + mEndLatlng.mLatLng.latitude, "" + mEndLatlng.mLatLng.longitude, "1", "2");


                            break;
                        case 3: {
                            goToGoogleMapNavigation(mEndLatlng.mLatLng.latitude, mEndLatlng.mLatLng.longitude);
                            break;
                        }
                        case 4: {
                            goToTenXunMapNavigation(mStartLatlng.mLatLng.latitude, mStartLatlng.mLatLng.longitude,
                                    mEndLatlng.mLatLng.latitude, mEndLatlng.mLatLng.longitude);
                            break;
                        }
                    }

                    mPopupWindow.dismiss();
                } else {

                    showToast(mLanguageUtil.getString("navagation_phone_gps_close"));
                }
            }
        });

    }

    /**
     * Reads the imei; when it is empty, finish() is requested but the rest of this method still
     * runs. Apps are added in a fixed order, with the Google entry (only for map type "google")
     * first, and that order becomes the popup order.
     */
    private void getIntentDatas() {


        mImei = getIntent().getExtras().getString("imei");
        if (mImei.isEmpty()) finish();

        if (Constant.MAP_TYPE.equalsIgnoreCase("google") && isAvilible(this, "com.google.android.apps.maps")) {
            MapAppBean vApp1 = new MapAppBean();
            vApp1.name = mLanguageUtil.getString("navagation_google_map");
            vApp1.drawable = R.drawable.navigation_google_map_icon;
            vApp1.id = 3;
            mDatas.add(vApp1);
        }


        if (isAvilible(this, "com.baidu.BaiduMap")) {
            MapAppBean vApp1 = new MapAppBean();
            vApp1.name = mLanguageUtil.getString("navagation_baidu_map");
            vApp1.drawable = R.drawable.baidu_map_icon;
            vApp1.id = 1;
            mDatas.add(vApp1);

        }

        if (isAvilible(this, "com.autonavi.minimap")) {
            MapAppBean vApp2 = new MapAppBean();
            vApp2.name = mLanguageUtil.getString("navagation_gaode_map");
            vApp2.drawable = R.drawable.gaode_map_icon;
            vApp2.id = 2;
            mDatas.add(vApp2);
        }
        if (isAvilible(this, "com.tencent.map")) {
            MapAppBean vApp2 = new MapAppBean();
            vApp2.name = mLanguageUtil.getString("navagation_tenxun_map");
            vApp2.drawable = R.drawable.tencent_map_icon;
            vApp2.id = 4;
            mDatas.add(vApp2);
        }

    }


    /**
     * Sends "GetLocation" with the user id and imei. Nothing is sent when no user is logged in or
     * the activity is destroyed. The reply is matched in onEventMainThread by its flag and by the
     * caller string "NavigationActivity.getDeviceLocation".
     */
    private void getDeviceLocation() {


        if (GlobalData.getUser() != null && !isDestroy) {
            mSProxy.Method(
                    "GetLocation",
                    GlobalData.getUser().id,
                    mImei,
                    "", "");

        }


    }


    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_navagation"));
    }


    /**
     * Removing the pending poll stops all location requests while the screen is hidden.
     */
    @Override
    public void onPause() {
        mMap.onPause();
        isPuse = true;

        mHandler.removeMessages(GET_DEVICE_LOCATION);

        super.onPause();
    }

    /**
     * Restarts the poll loop only if onPause ran, so a single loop is kept at any time.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        if (isPuse) {
            isPuse = false;
            mHandler.sendEmptyMessage(GET_DEVICE_LOCATION);
        }

        super.onResume();
    }


    /**
     * Pending polls are removed before mMap is nulled; refreshLine checks mMap for null before
     * using it.
     */
    @Override
    public void onDestroy() {
        mHandler.removeMessages(GET_DEVICE_LOCATION);

        mMap.onDestroy();
        isDestroy = true;
        mMap = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * Wires the control view to the map, centres on and marks the user's position, and subscribes
     * to location updates. mStartLatlng is captured only here, so later location updates reach
     * GlobalData but do not move the route's start point.
     */
    @Override
    public void onMapReady() {

        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }

        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_home_mark_online);

        mMap.location(GlobalData.getLatLng());
        mMap.locationString = LanguageUtil.getInstance().getString("map_mark_my_location");
        mMap.myLocation();
        mMap.setOnLocationListener(this);
        mMap.setIsShowPhone(false);
        mStartLatlng = GlobalData.getLatLng();
    }


    @Override
    public void onGetAddress(String pAddress) {
        mAddressTv.setText(pAddress);
    }


    /**
     * Handles only "GetLocation" replies whose caller matches this activity. On code 0 with a
     * record that has both coordinates, the bottom panel is shown. The end point is updated, and
     * the address and route refreshed, only when it is first set or when latitude or longitude
     * differ. For example, a poll returning the same coordinates as 15 seconds earlier changes
     * nothing. A non-zero code shows its message on every poll, while a failure flag toasts only
     * before the first route result.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation"))
                && pEventBusModel.caller.equals("NavigationActivity.getDeviceLocation")) {
            closeProgressDialog();
            PackageModel<DeviceLocation> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                if (!vPackageModel.isNullRecord) {
                    DeviceLocation vDeviceLocation = vPackageModel.getData();

                    if (vDeviceLocation.lat != null && vDeviceLocation.lng != null) {
                        mNaviLayout.setVisibility(View.VISIBLE);

                        MyLatLng vLatlng = new MyLatLng(vDeviceLocation.latitudeAsDouble(), vDeviceLocation.longitudeAsDouble());
                        if (mEndLatlng == null) {
                            mEndLatlng = vLatlng;
                            mHandler.sendEmptyMessage(GET_ADDRESS_FOR_LATLNG);
                            refreshLine();


                            isFirstRequest = false;
                        } else if (mEndLatlng.latitude != vLatlng.latitude || mEndLatlng.longitude != vLatlng.longitude) {
                            mEndLatlng = vLatlng;
                            mHandler.sendEmptyMessage(GET_ADDRESS_FOR_LATLNG);
                            refreshLine();
                            isFirstRequest = false;
                        }


                    }
                } else {
                    if (isFirstRequest) {
                        showToast(mLanguageUtil.getString("common_not_result"));
                        isFirstRequest = false;
                    }


                }


            } else {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetLocation"))
                && pEventBusModel.caller.equals("NavigationActivity.getDeviceLocation")) {
            closeProgressDialog();
            if (isFirstPlanRout) {
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            }

        }
    }


    /**
     * Clears the map, then plans a driving route from mStartLatlng to the converted end point with
     * start and end markers. On success, the route distance divided by 1000 (for example 12345
     * becomes 12.345) is shown next to the straight-line distance from getDistance. Both outcomes
     * clear isFirstPlanRout, so later re-plans run without a progress dialog.
     */
    private void refreshLine() {
        if (mMap != null) {

            if (isFirstPlanRout)
                showProgressDialog(mLanguageUtil.getString("navagation_plan_route"), false);

            final MyLatLng vEndLatlng = mEndLatlng.gpsConversion(mEndLatlng);
            mMap.clear();
            mMap.routePlan(mStartLatlng, vEndLatlng, R.drawable.track_marker_start, R.drawable.common_end_icon, DRIVINGSEARCH, isFirstPlanRout,

                    new OnRoutePlanCallback() {
                        @Override
                        public void onSuccess(int diatance) {
                            isFirstPlanRout = false;
                            float vDistance = diatance;
                            mDistanceTv.setText(String.format(mLanguageUtil.getString("navagation_plan_route_distance"),
                                    (vDistance / 1000)) + "/" +
                                    String.format(mLanguageUtil.getString("navagation_plan_line_distance"), getDistance(mStartLatlng, vEndLatlng)));
                            closeProgressDialog();
                        }

                        @Override
                        public void onFailure() {
                            isFirstPlanRout = false;
                            closeProgressDialog();
                            showToast(mLanguageUtil.getString("navagation_plan_route_error"));
                        }
                    });
        }
    }


    /**
     * Rounds the map's straight-line distance to one decimal, half up: 1234.56 becomes 1234.6 and
     * 0.25 becomes 0.3. BigDecimal.valueOf uses the double's string form, so values such as 0.25
     * round as they are written.
     */
    private double getDistance(final MyLatLng vMylatlng1, final MyLatLng vMylatlng2) {
        double vDistance = mMap.getDistance(vMylatlng1.mLatLng, vMylatlng2.mLatLng);

        BigDecimal dis = BigDecimal.valueOf(vDistance);
        dis = dis.setScale(1, BigDecimal.ROUND_HALF_UP);
        return dis.doubleValue();
    }

    /**
     * Lists every installed package and checks for an exact package-name match; a null list counts
     * as not installed.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);
    }



    public void goToGaodeMapNavigation(String sourceApplication, String poiname, String lat, String lon, String dev, String style) {
        StringBuffer stringBuffer = new StringBuffer("androidamap://navi?sourceApplication=").append(sourceApplication);
        if (!TextUtils.isEmpty(poiname)) {
            stringBuffer.append("&poiname=").append(poiname);
        }
        stringBuffer.append("&lat=").append(lat)
                .append("&lon=").append(lon)
                .append("&dev=").append(dev)
                .append("&style=").append(style);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(stringBuffer.toString()));
        intent.setPackage("com.autonavi.minimap");
        startActivity(intent);
    }

    /**
     * Focusable and outside-touchable settings let a tap outside or the back key dismiss the
     * popup; a transparent background drawable is set alongside them. The button is disabled and a
     * dim overlay shown while the popup is open, and poponDismissListener undoes both.
     */
    private void showMapAPP() {
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setFocusable(true);
        mPopupWindow.update();
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
        mPopupWindow.showAtLocation(mNaviLayout, Gravity.CENTER, 0, 0);
        mBackGround.setVisibility(View.VISIBLE);
        mPopupWindow.setOnDismissListener(new poponDismissListener());
        mNavigationTv.setEnabled(false);

    }

    /**
     * Stores each user location and its address in GlobalData, where the location button and
     * onMapReady read it.
     */
    @Override
    public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
        GlobalData.setLatLng(pMyLatLng);
        GlobalData.getLatLng().address = pAddress;
    }





    /**
     * Sets the window's alpha, where 1 is fully opaque and 0 fully transparent.
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }



    public void goToBaiduMapNavigation(double lon, double lat, String title, String describle) {
        StringBuilder loc = new StringBuilder();
        loc.append("intent://map/direction?origin=latlng:");
        loc.append(lat);
        loc.append(",");
        loc.append(lon);
        loc.append("|name:");
        loc.append("我的位置");
        loc.append("&destination=latlng:");
        loc.append(lat);
        loc.append(",");
        loc.append(lon);
        loc.append("|name:");
        loc.append(describle);
        loc.append("&mode=driving");
        loc.append("&referer=Autohome|GasStation");
        loc.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
        Intent intent = null;
        try {
            intent = Intent.getIntent(loc.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Builds a maps URL whose daddr is the first argument, a comma, then the second; the caller
     * passes latitude first, then longitude. The intent is aimed at the Maps activity class by
     * name.
     */
    public void goToGoogleMapNavigation(double lon, double lat) {
        double endLatitude = lat;
        double endLongitude = lon;
        String daddr = "daddr=" + endLongitude + "," + endLatitude;
        String uriString = "http://maps.google.com/maps?" + daddr;
        Uri uri = Uri.parse(uriString);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
        startActivity(intent);
    }

    /**
     * Builds a qqmap routeplan URI with fromcoord and tocoord, each as latitude,longitude, in
     * drive mode.
     */
    public void goToTenXunMapNavigation(double sLat, double sLon, double eLat, double eLon) {
        Intent intent = null;
        try {
            intent = Intent.getIntent("qqmap://map/routeplan?type=drive&from=这里&fromcoord=" + sLat + "," + sLon + "&to=那里&tocoord=" + eLat + "," + eLon);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        startActivity(intent);
    }

    /**
     * Returns true when either the GPS provider or the network provider is enabled.
     */
    public boolean gPSIsOPen(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (gps || network) {
            return true;
        }
        return false;
    }

    /**
     * Back first closes an open popup and consumes the key; otherwise the default handling
     * applies.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPopupWindow != null && mPopupWindow.isShowing()) {
                mPopupWindow.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Re-enables the navigate button and hides the dim overlay however the popup was closed.
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {
        @Override
        public void onDismiss() {
            mNavigationTv.setEnabled(true);
            mBackGround.setVisibility(View.GONE);
        }
    }

}
