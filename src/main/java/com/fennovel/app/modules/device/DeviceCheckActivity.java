/*
 * Shows one recorded trip of a device on a map and replays it with a moving marker, a seek bar and
 * three playback speeds; when the "isobd" extra is set it also shows a trip summary with
 * hard-acceleration and hard-braking markers. The segment passed in the intent drives two server
 * requests whose replies arrive through EventBus in onEventMainThread. A background thread in
 * drawTracks turns the returned fixes into a dense list of points. Message 1 on mHandler then
 * draws the route and the start and end markers, but it is sent only once both the map and the
 * points are ready. After that the seek bar position is the single playback cursor: the tick
 * message advances it and onProgressChanged moves the car marker through update.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.OBDBottomPannal;
import com.fennovel.app.entitys.OBDLatlng;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.OkHttp3Utils;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import me.drakeet.uiview.UIButton;

/**
 * Implements the map-ready callback and the two bottom-panel callbacks itself, so the layout, the
 * map and the panel report back into this one object.
 */
public class DeviceCheckActivity extends BaseActivity implements
        OnMapReadyCallback, SlideBottomPanel.OnSilideBottomPanelListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner {
    SlideBottomPanel mBottomPanel;
    CheckBox mArrow;
    SeekBar mTrackBar;
    TextView mSpeedLevl;
    TextView mAddr1;
    TextView mAddr2;
    TextView mDate1;
    TextView mDate2;
    MapControlView mMapControlView;
    View mBgView;

    /**
     * Fixed in onCreate from the "isobd" extra. It chooses the layout and which group of views
     * findView looks up, so the views of the other group stay null.
     */
    private boolean isOBD;

    private Map mMap;
    private View mMapView;
    private boolean mIsMapInit;
    private BitmapDescriptor mDescriptor;
    private MyBitmapDescriptor mStart;
    private MyBitmapDescriptor mEnd;
    /**
     * Step passed to MoveSpeed.calcContinuityPoint when filling gaps between consecutive fixes. A
     * smaller value adds more points, which makes the seek bar longer and the replay slower.
     */
    private final static double DISTANCE = 0.0001;
    /**
     * Playback points: each converted fix followed by the points filled in toward the next fix.
     * Each one carries, through setTrackIndex, the index of the Track it came from. Seek bar
     * progress p shows mPoints.get(p - 1).
     */
    private List<MyLatLng> mPoints = new ArrayList<MyLatLng>();
    /**
     * Only the converted real fixes, with no filled points, used for the full static route line.
     */
    private List<MyLatLng> mPointsLine = new ArrayList<MyLatLng>();
    private List<MyMarker> mMarkers = new ArrayList<MyMarker>();
    /**
     * Full route line, created lazily by showTraceLine and afterwards only shown or hidden.
     */
    private MyPolyline mLineOverlay;
    /**
     * Line behind the car during replay, covering mPoints from the first point up to the current
     * progress.
     */
    private MyPolyline mLineOverlay2;
    private List<Track> mTracks = new ArrayList<Track>();
    private List<OBDLatlng> mRapidAccelList = new ArrayList<OBDLatlng>();
    private List<OBDLatlng> mRapidDecelList = new ArrayList<OBDLatlng>();
    private Segment mSegment;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyMarker mMarkerCar;
    private MyBitmapDescriptor mAcce = new MyBitmapDescriptor(R.drawable.jijia_marker_icon);
    private MyBitmapDescriptor mDcce = new MyBitmapDescriptor(R.drawable.jijian_marker_icon);
    private MyBitmapDescriptor mCar;
    private int mTrackColor;
    private boolean mIsplay;
    /**
     * The seek bar runs from MIN to MAX. MAX stays 0 (MIN - 1) until drawTracks sets it to
     * mPoints.size(), and onMapReady tests that value to see whether the points are ready yet.
     */
    private final int MIN = 1;
    private int MAX = 0;
    /**
     * Delay in milliseconds between playback ticks.
     */
    private int mTime = 80;
    /**
     * Speed level cycled by the speed label: 1, 2 or 3.
     */
    int mSpeed = 1;
    /**
     * True between onPause and onResume. While it is set, server replies are dropped in
     * onEventMainThread.
     */
    private boolean isPuse = false;
    private String mIcon;
    private boolean isFirst = true;
    private String mStartTime = "";
    private String mEndTime = "";
    private String mImei = "";
    private String mDeviceName = "";
    /**
     * Pixel height of the loaded car icon, used to lift info windows above the marker. It stays 0
     * until the icon has loaded.
     */
    private int mMarkerHeight;
    private MyLatLng mStartLatlng;
    private MyLatLng mEndLatlng;

    /**
     * Created as a field initializer on the main thread, so every message and runnable posted here
     * runs on the UI thread even when it was sent from the drawTracks worker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing())
                return;
            // Message 0 is the playback tick, message 1 the one-time route setup and message 2 the
            // too-few-points warning.
            switch (msg.what) {
                case 0:
                    if (mIsplay && !isFinishing()) {
                        // Points skipped per tick grow with the square of the speed level: level 1
                        // moves 1 point, level 2 moves 4 and level 3 moves 9, every 80 ms. The
                        // tick reposts itself only while mIsplay is true, so unchecking mPlay
                        // stops the loop.
                        int vPlus = mSpeed;
                        if (vPlus <= 1) {
                            vPlus = 1;
                        } else {
                            vPlus *= vPlus;
                        }
                        mTrackBar.setProgress(mTrackBar.getProgress() + vPlus);
                        sendEmptyMessageDelayed(0, mTime);
                    }
                    break;
                case 1:
                    // Setup runs once drawTracks has filled mPoints and mTracks and the map is
                    // ready. Both lists are indexed at 0 and at their last element without a
                    // check.
                    mTrackBar.setMax(MAX);
                    // Pads the map container by the panel title height minus the play button
                    // height, so the route is not hidden under the bottom panel.
                    mBgView.setPadding(
                            0,
                            0,
                            0,
                            (int) mBottomPanel.getTitleHeight()
                                    - mPlay.getHeight());
                    showTraceLine(true);
                    setAllinVisibleRange();
                    MyMarkerOptions ooAStart = new MyMarkerOptions().position(mPoints.get(0))
                            .icon(mStart);
                    mMarkerStart = mMap.addMarker(ooAStart);
                    Bundle vBundle = new Bundle();
                    Track vTrackStart = mTracks.get(0);
                    // These keys are what showInfoWindow reads. isStopPoint false selects its
                    // single-time branch, which uses gpsTime; lat and lng are the raw fix,
                    // converted only later for the address lookup.
                    vBundle.putBoolean("isStopPoint", false);
                    vBundle.putString("gpsTime", vTrackStart.gpsTime);
                    vBundle.putDouble("lat", vTrackStart.lat);
                    vBundle.putDouble("lng", vTrackStart.lng);
                    mMarkerStart.setExtraInfo(vBundle);

                    MyMarkerOptions ooAEnd = new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1))
                            .icon(mEnd);
                    mMarkerEnd = mMap.addMarker(ooAEnd);
                    Track vTrackEnd = mTracks.get(mTracks.size() - 1);
                    Bundle vBundle2 = new Bundle();
                    vBundle2.putBoolean("isStopPoint", false);
                    vBundle2.putString("gpsTime", vTrackEnd.gpsTime);
                    vBundle2.putDouble("lat", vTrackEnd.lat);
                    vBundle2.putDouble("lng", vTrackEnd.lng);
                    mMarkerEnd.setExtraInfo(vBundle2);
                    // Playback controls stay disabled from initView until this point, so the seek
                    // bar cannot index an empty mPoints.
                    mPlay.setEnabled(true);
                    mTrackBar.setEnabled(true);
                    break;
                case 2:
                    showToast(mLanguageUtil.getString("device_trace_less_two_points"));
                    break;
                default:
                    break;
            }
        }
    };
    TextView mTrackHint;
    TextView mNameHint;
    TextView mShowOrhideTrack;
    TextView mAllDistance;
    TextView mDeviceSpeed;
    TextView mShowDate;

    CheckBox mPlay;

    UIButton mReplayButton;
    TextView mTextViewAcc;
    TextView mTextSpeed;
    TextView mTextDate;
    //obd
    private TextView mObdBottomInfo1;
    private TextView mObdBottomInfo2;
    private TextView mObdBottomInfo3;
    private TextView mObdBottomInfo4;
    private TextView mObdBottomInfo5;
    private TextView mObdBottomInfo6;
    private TextView mObdBottomInfo7;
    private TextView mObdBottomInfo8;
    private TextView mObdScoreView;
    private String score = "";
    private ArrayList<MapAppBean> mDatas = new ArrayList<MapAppBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is chosen from the intent and set before super.onCreate runs.
        isOBD = getIntent().getBooleanExtra("isobd", false);
        score = getIntent().getStringExtra("score");
        if (isOBD)
            setContentView(R.layout.device_check_obd_activity);
        else
            setContentView(R.layout.device_check_activity);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // findView must come before initDatas and initView, because both write to the views it
        // looks up.
        findView();
        mIcon = getIntent().getStringExtra("icon");
        mMap = new Map();
        // The map view is placed into R.id.map. Route drawing waits for onMapReady, which this
        // callback registration delivers.
        mMapView = mMap.getMap(this, findViewById(R.id.map),
                savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        getIntentDatas();
        // initDatas sends the server requests. Their replies can arrive before or after
        // onMapReady; the synchronized handshake in drawTracks and onMapReady covers both orders.
        initDatas();
        initView();
    }

    private void findView() {
        mBottomPanel = (SlideBottomPanel) findViewById(R.id.device_track_share_slideView);
        mArrow = (CheckBox) findViewById(R.id.device_track_share_foot_arrow_down);
        mPlay = (CheckBox) findViewById(R.id.play);
        mTrackBar = (SeekBar) findViewById(R.id.playback_sb);
        mSpeedLevl = (TextView) findViewById(R.id.progress_tv);
        mAddr1 = (TextView) findViewById(R.id.device_segment_addr1);
        mAddr2 = (TextView) findViewById(R.id.device_segment_addr2);
        mDate1 = (TextView) findViewById(R.id.device_segment_date1);
        mDate2 = (TextView) findViewById(R.id.device_segment_date2);
        mMapControlView = (MapControlView) findViewById(R.id.control_view);
        mBgView = findViewById(R.id.map_and_panorama);
        mNameHint = (TextView) findViewById(R.id.track_hint_device_name);
        if (isOBD) {
            mObdBottomInfo1 = (TextView) findViewById(R.id.obd_bottom_info1);
            mObdBottomInfo2 = (TextView) findViewById(R.id.obd_bottom_info2);
            mObdBottomInfo3 = (TextView) findViewById(R.id.obd_bottom_info3);
            mObdBottomInfo4 = (TextView) findViewById(R.id.obd_bottom_info4);
            mObdBottomInfo5 = (TextView) findViewById(R.id.obd_bottom_info5);
            mObdBottomInfo6 = (TextView) findViewById(R.id.obd_bottom_info6);
            mObdBottomInfo7 = (TextView) findViewById(R.id.obd_bottom_info7);
            mObdBottomInfo8 = (TextView) findViewById(R.id.obd_bottom_info8);
            mObdScoreView = (TextView) findViewById(R.id.obd_score_view);

            // OBD cells start as zero placeholders until the GetTravelInfoByTime reply replaces
            // them.
            mObdBottomInfo1.setText(getSpannableString(mLanguageUtil.getString("common_distance"),"0",""));
            mObdBottomInfo2.setText(getSpannableString(mLanguageUtil.getString("pingjunshisu"),"0","km/h"));
            mObdBottomInfo3.setText(getSpannableString(mLanguageUtil.getString("zuigaoshisu "),"0","km/h"));
            mObdBottomInfo4.setText(getSpannableString(mLanguageUtil.getString("yohao"),"0",""));
            mObdBottomInfo5.setText(getSpannableString(mLanguageUtil.getString("jijia"),"0",""));
            mObdBottomInfo6.setText(getSpannableString(mLanguageUtil.getString("jijian"),"0",""));
            mObdBottomInfo7.setText(getSpannableString(mLanguageUtil.getString("daisushijian"),"0",mLanguageUtil.getString("common_minute")));
            mObdBottomInfo8.setText(getSpannableString(mLanguageUtil.getString("recheshijian"),"0",mLanguageUtil.getString("common_minute")));
        } else {
            mTrackHint = (TextView) findViewById(R.id.track_hint);
            mShowOrhideTrack = (TextView) findViewById(R.id.device_show_or_hide_track);
            mAllDistance = (TextView) findViewById(R.id.main_home_foot_acc_status);
            mDeviceSpeed = (TextView) findViewById(R.id.main_home_foot_device_speed);
            mShowDate = (TextView) findViewById(R.id.main_home_foot_communicate_time);
            mReplayButton = (UIButton) findViewById(R.id.main_home_foot_orbit);
            mTextViewAcc = (TextView) findViewById(R.id.main_home_foot_acc);
            mTextSpeed = (TextView) findViewById(R.id.tv_speed);
            mTextDate = (TextView) findViewById(R.id.main_home_foot_see_addr);
            mTextDate.setText(mLanguageUtil.getString("misc_wheeldate_date"));
            mTextSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
            mTextViewAcc.setText(mLanguageUtil.getString("main_device_detail_distance"));
            mReplayButton.setText(mLanguageUtil.getString("device_trace_play_text"));
            mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
            // The hint starts disabled.
            mTrackHint.setEnabled(false);
        }
    }

    /**
     * Joins title and value on two lines and colours everything from the end of the title onward,
     * including the newline, value and unit, black. For example, ("Speed", "0", "km/h") gives
     * "Speed\n0km/h" with the span from index 5 to 11.
     */
    private CharSequence getSpannableString(String title, String content, String unit) {
        SpannableString vSpannableString = new SpannableString(title + "\n" + content + unit);
        vSpannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")),title.length(),vSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return vSpannableString;
    }

    private void initDatas() {
        // Needs the intent extras to hold imei; getTrackByTime later calls isEmpty on it. If no
        // segment is passed, no request is sent and the screen keeps its empty state.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mSegment = (Segment) getIntent().getExtras().getSerializable("segment");
        if (mSegment != null) {
            mStartTime = mSegment.startTime;
            mEndTime = mSegment.endTime;
            if (isOBD) {
                // OBD trips also ask for the trip summary and event positions, handled in the
                // GetTravelInfoByTime branch of onEventMainThread.
                mSProxy.Method("GetTravelInfoByTime", mImei, mStartTime, mEndTime);
            }
            getTrackByTime();
            // Fills the bottom panel from the segment right away, without waiting for the track
            // reply.
            refreshBottomData();
        }
    }

    /**
     * Builds the list of installed navigation apps, which is handed to the navigation screen in
     * the marker's navigation click. The id of each entry is what the receiver gets, and the first
     * entry is added only when Constant.MAP_TYPE is "google", ignoring case.
     */
    private void getIntentDatas() {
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

    /*
     * 检验app是否安装
     * */
    private boolean isAvilible(Context context, String packageName) {
        // Reads the full installed-package list on every call, so getIntentDatas lists all
        // packages once for each candidate app.
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();//用于存储所有已安装程序的包名
        //将包名逐一取出，存入packageNames中
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);//通过包名查看是否存在
    }

    private void setAllinVisibleRange() {
        // Fits the camera to all playback points. After 500 ms it zooms out one step so points on
        // the edge are not flush with the screen border.
        if (mPoints.size() > 0 && !mMap.isNull()) {
            MapUtil.setLatLngBounds(mPoints, mMap, true);
        }
        isFirst = false;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mMap.zoomOut();
            }
        }, 500);

    }

    private void getTrackByTime() {
        // A network state of 0 means no connection, so no request is made. Otherwise, imei, start
        // and end time must all be non-empty. The progress dialog opened here is closed by either
        // TrackByTime branch of onEventMainThread.
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
        } else if (!mImei.isEmpty() && !mStartTime.isEmpty() && !mEndTime.isEmpty()) {
            showProgressDialog(mLanguageUtil.getString("common_loading"));
            mSProxy.Method("TrackByTime", mImei, mStartTime, mEndTime);
        }
    }

    private void initView() {
        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
        // Falls back to the IMEI when no device name was passed.
        mNameHint.setText(mDeviceName == null ? mImei : mDeviceName);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mTrackColor = activity.getResources().getColor(
                R.color.common_mark_my_text);
        mTrackBar.setEnabled(false);
        mTrackBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Returns early while the activity is closing or when progress runs past the point
                // list.
                if (isFinishing() || mPoints.size() < (progress - 1) || mMap == null)
                    return;
                // The SeekBar's own minimum is 0, so progress 0 is pushed back to MIN, and that
                // call re-enters this listener with 1.
                if (progress < MIN) {
                    seekBar.setProgress(MIN);
                } else {
                    // Reaching the end stops the tick loop. Unchecking mPlay also clears mIsplay
                    // through its listener.
                    if (progress == MAX) {
                        mHandler.removeMessages(0);
                        mPlay.setChecked(false);
                    }
                    int vIndex = mPoints.get(progress - 1).getTrackIndex();
                    Track vTrack = mTracks.get(vIndex);
                    // The first and last points display zero speed. This writes into the shared
                    // Track object, so the change stays for later views of that fix.
                    if (progress == MIN || progress == MAX) {
                        vTrack.gpsSpeed = "0KM";
                    }
                    if (!isOBD) {
                        mDeviceSpeed.setVisibility(View.VISIBLE);
                        mDeviceSpeed.setText(vTrack.getSpeed());
                        mShowDate.setText(vTrack.gpsTime);
                    }
                    // Passes angle 0, so the car marker is never rotated from here.
                    update(progress, 0);
                }
            }
        });
        mPlay.setEnabled(false);
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                mIsplay = isChecked;
                if (isChecked) {
                    // Starting from the first point clears both the full route and the replay
                    // line, so the replay draws the path afresh behind the car.
                    if (mTrackBar.getProgress() == MIN) {
                        showTraceLine(false);
                        if (mLineOverlay2 != null) {
                            mLineOverlay2.remove();
                            mLineOverlay2 = null;
                        }
                    }

                    // Starting from either end zooms to the first point, two levels below the
                    // reduced maximum zoom set in onMapReady.
                    if (mTrackBar.getProgress() == MIN
                            || mTrackBar.getProgress() == MAX) {
                        MyLatLng pStartLatLng = mPoints.get(0);
                        mMap.moveCamera(new MyCameraUpdate()
                                .newLatLngZoom(pStartLatLng, mMap.getMaxZoomLevel() - 2));
                    }

                    if (mTrackBar.getProgress() == MAX) {
                        mTrackBar.setProgress(MIN);
                    }

                    // Posts message 0 through the base class helper to start the tick loop in
                    // mHandler.
                    sendMessage(mHandler, 0);
                } else {
                    mHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * progress is 1-based, matching the seek bar. The first call only creates the car marker, with
     * no trail line and no rotation. Each later call moves and turns it, redraws the trail and
     * pans the camera if the point has left the screen.
     */
    public void update(int progress, int pAngle) {

        MyLatLng vLatLng = mPoints.get(progress - 1);
        if (mMarkerCar == null) {
            // Icon URL: ICON_HOST + "new_" + the icon extra (or "other") + "_online", then
            // "_3.png" on screens wider than 720 px or "_2.png" otherwise. For example, icon "car"
            // on a 1080 px screen gives ...new_car_online_3.png.
            StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append("new_")
                    .append(TextUtils.isEmpty(mIcon) ? "other" : mIcon)
                    .append("_online");
            if (GlobalData.mScreenWidth > 720) {
                vUrl.append("_3.png");
            } else {
                vUrl.append("_2.png");
            }

            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            final View vView = inflater.inflate(R.layout.view_track_marker,
                    null);
            final ImageView vImg = ((ImageView) vView
                    .findViewById(R.id.view_track_img));
            // The marker first shows the inflated layout before the image has loaded. The
            // descriptor is built again in onLoadingComplete so the marker picks up the loaded
            // bitmap.
            mCar = new MyBitmapDescriptor(vView);

            MyMarkerOptions ooAStart = new MyMarkerOptions().position(vLatLng)
                    .icon(mCar);
            mMarkerCar = mMap.addMarker(ooAStart);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);

            getImageLoaderHelper().loadImage(vUrl.toString(), vImg,
                    new ImageLoadingListener() {

                        @Override
                        public void onLoadingStarted(String s, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String s, View view,
                                                    FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view,
                                                      Bitmap bitmap) {
                            vImg.setImageBitmap(bitmap);
                            // Stores the icon height for info-window offsets. If the load fails or
                            // is cancelled, nothing happens, the placeholder stays and
                            // mMarkerHeight stays 0.
                            mMarkerHeight = bitmap.getHeight();
                            mCar = new MyBitmapDescriptor(vView);
                            mMarkerCar.setIcon(mCar);
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }

                    });

        } else {
            mMarkerCar.setPosition(vLatLng);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
            mMarkerCar.setRotation(pAngle);

            // subList(0, progress) covers points 1 through progress. A line needs at least two
            // points, so nothing is drawn at progress 1.
            List<MyLatLng> vPointsLine = mPoints.subList(0, progress);
            if (vPointsLine != null && vPointsLine.size() > 1) {
                if (mLineOverlay2 == null) {
                    MyPolylineOptions vOoPolyline = new MyPolylineOptions()
                            .width(8).color(mTrackColor).addAll(vPointsLine);
                    mLineOverlay2 = mMap.addPolyline(vOoPolyline);
                } else {
                    mLineOverlay2.setPoints(vPointsLine);
                }
            }
        }

        // The projection can be missing before the map has laid out, in which case the camera does
        // not follow.
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(vLatLng);
            if (isOutScreen(vPoint)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(vLatLng));
                log("-------oooo");
            }
        }

    }

    private boolean isOutScreen(Point pPoint) {
        View vView = mMap.mMapView;
        // A point exactly on the view's edge still counts as on screen.
        if (pPoint.x < 0 || pPoint.y < 0 || pPoint.x > vView.getWidth()
                || pPoint.y > vView.getHeight()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil
                .getString("device_trace_display_track"));
        mNavigation.setShowBackButton(false);
    }

    @Override
    public void onMapReady() {
        // Caps zoom four levels below the map's own maximum. Playback zooms to two below this
        // reduced maximum.
        mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 4, mMap.getMinZoomLevel());
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
        }
        mMap.location(GlobalData.getLatLng());
        // Pairs with the synchronized block in drawTracks. Whichever block runs second sees the
        // other's result and sends message 1, so the route setup is posted once, after both the
        // map and the points exist.
        synchronized (this) {
            if (MAX != MIN - 1) {
                mTrackBar.setProgress(1);
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
            mIsMapInit = true;
        }
        // Set after message 1 may already be posted. mHandler runs on this same main thread, so
        // message 1 cannot run before these descriptors exist.
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
        mDescriptor = BitmapDescriptorFactory
                .fromResource(R.drawable.arrow_icon);

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                showInfoWindow(pMarker);
                return false;
            }
        });
    }

    /**
     * Markers without an extra bundle get the map's default window. Start and end markers get a
     * custom window with time, address and a navigation button.
     */
    private void showInfoWindow(final MyMarker pMarker) {
        View vWindowView = getLayout(R.layout.common_info_window2);
        final TextView title = (TextView) vWindowView
                .findViewById(R.id.common_gt_tv);
        final ImageView traceNavIv = (ImageView) vWindowView.findViewById(R.id.trace_nav_icon);
        final TextView startTime = (TextView) vWindowView.findViewById(R.id.start_time);
        final TextView endTime = (TextView) vWindowView.findViewById(R.id.end_time);
        final TextView saveTime = (TextView) vWindowView.findViewById(R.id.save_time);
        final TextView stopAddress = (TextView) vWindowView.findViewById(R.id.stop_address);
        Bundle vInfo = pMarker.getExtraInfo();

        if (vInfo == null) {
            mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
        } else {
            String vEnd = null, time = null;
            double vLat = vInfo.getDouble("lat");
            double vLng = vInfo.getDouble("lng");
            boolean vIsStopPoint = vInfo.getBoolean("isStopPoint");
            String vStart, timeText;
            // The stop-point branch needs the start, end and dur keys, with dur as whole seconds
            // for Integer.parseInt. If any key is missing, it falls back to the default window.
            // The start and end markers made in message 1 both set isStopPoint false.
            if (vIsStopPoint) {
                vStart = vInfo.getString("start");
                vEnd = vInfo.getString("end");
                String vDur = vInfo.getString("dur");
                if (vStart == null || vEnd == null || vDur == null) {
                    mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
                    return;
                }
                timeText = mLanguageUtil.getString("common_start_time_text");
                time = Functions.secToTime(Integer.parseInt(vDur), this);

                endTime.setVisibility(View.VISIBLE);
                saveTime.setVisibility(View.VISIBLE);
            } else {
                timeText = mLanguageUtil.getString("device_condition_time");
                vStart = vInfo.getString("gpsTime");
                // Single-point markers show only one time, so the end and duration rows are
                // hidden.
                endTime.setVisibility(View.GONE);
                saveTime.setVisibility(View.GONE);

            }
            stopAddress.setText(LanguageUtil.getInstance().getString("common_address_text"));
            title.setText(DevicePointActivity.mDeviceName);
            startTime.setText(timeText + "：" + vStart);
            endTime.setText(mLanguageUtil.getString("common_ends_time_text") + "：" + vEnd);
            saveTime.setText(mLanguageUtil.getString("common_duration_text") + "：" + time);

            traceNavIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Navigation runs from the phone's current location to the marker's position,
                    // converted back to GPS coordinates.
                    mStartLatlng = GlobalData.getLatLng();
                    mEndLatlng = pMarker.mMyLatLng.convertBaiduToGPS(pMarker.mMyLatLng);
                    mMap.initNavigation(DeviceCheckActivity.this, new OnMyNaviInitListener() {

                        @Override
                        public void onAuthResult(int pI, String pS) {

                        }

                        @Override
                        public void initStart() {

                        }

                        @Override
                        public void initSuccess() {
                            mMap.initSetting("YOUR_APP_ID");
                        }

                        @Override
                        public void initFailed() {

                        }
                    }, new OnJumpToNavigatorListener() {

                        @Override
                        public void onJumpToNavigator() {

                            closeProgressDialog();
                            mMap.hideInfoWindow();
                            // Once the route is planned, the end point, the start location and the
                            // installed map-app list from getIntentDatas are passed to
                            // BaiduNavigationActivity.
                            Intent intent = new Intent(DeviceCheckActivity.this, BaiduNavigationActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("imei", mImei);
                            bundle.putDouble("lat", mEndLatlng.latitude);
                            bundle.putDouble("lng", mEndLatlng.longitude);
                            bundle.putSerializable("map_type_list", mDatas);
                            bundle.putParcelable("start_location", mStartLatlng.mLatLng);
                            intent.putExtras(bundle);
                            startActivity(intent);
                        }

                        @Override
                        public void onRoutePlanFailed() {
                            LogUtil.e("lun", "算路失败");
                            mMap.hideInfoWindow();
                            closeProgressDialog();
                            showToast(mLanguageUtil.getString("device_check_failed"));
                        }

                    });

                    // The navigation listeners are registered before these checks, so they stay
                    // registered even when no route is requested. Route planning starts only if
                    // the navigation engine reports it is ready, and its result arrives in the two
                    // callbacks above.
                    if (!OkHttp3Utils.isNetworkReachable(DeviceCheckActivity.this)) {
                        showToast(mLanguageUtil.getString("protocol_network_none"));
                        return;
                    } else {
                        if (mStartLatlng == null || mEndLatlng == null) {
                            return;
                        }
                    }

                    if (mMap.isNaviInited()) {
                        showProgressDialog(mLanguageUtil.getString("navagation_go_to_navigation"));
                        mMap.routeplanToNavi(DeviceCheckActivity.this, mStartLatlng, mEndLatlng);
                    }
                }
            });

            MyLatLng latLng = new MyLatLng(vLat, vLng);
            // The address is looked up from the bundle's raw coordinates after gpsConversion. The
            // reply is posted through mHandler so the TextView is updated on the main thread,
            // whatever thread delivers the callback.
            Map.getAddress(this,latLng.gpsConversion(latLng), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(final String pAddress) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            stopAddress.setText(LanguageUtil.getInstance().getString("common_address_text") + pAddress);
                        }
                    });
                }
            });

            // The window is lifted by the car icon height, then the map is shifted so the window
            // appears centered.
            mMap.showWindowInfo(pMarker.mMyLatLng, vWindowView, -mMarkerHeight);
            pMarker.showInfoWindow();
            MapUtil.moveMapWindowCenter(mMap, pMarker.mMyLatLng, vWindowView,
                    mMarkerHeight);
        }

    }

    /**
     * Runs on the main thread. A reply that arrives while paused, or before the map exists, only
     * closes the dialog and is dropped, with no retry. Each event is checked against both request
     * flags, so it can match TrackByTime or GetTravelInfoByTime.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {

        if (isPuse || mMap.getMainMap() == null) {
            closeProgressDialog();
            return;
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Track>> vPackageModel = pEventBusModel.getData();
                // A reply with no records, or an empty list, only shows a toast; no points are
                // built and playback stays disabled.
                if (vPackageModel.isNullRecord || vPackageModel.getData().size() <= 0) {
                    showToast(mLanguageUtil.getString("common_not_data"));
                } else {
                    // Replaces mTracks before drawTracks reads it on its worker thread.
                    mTracks = vPackageModel.getData();
                    drawTracks();
                    mBottomPanel.showPanelTitle();
                }
            } else if (pEventBusModel.getCode() != 0) {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }

        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetTravelInfoByTime"))) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                OBDBottomPannal vOBDBottomPannal = (OBDBottomPannal) pEventBusModel.getData().getData();
                mRapidAccelList = vOBDBottomPannal.rapidAccelList;
                mRapidDecelList = vOBDBottomPannal.rapidDecelList;
                if (mRapidAccelList != null) {
                    for (OBDLatlng vOBDLatlng : mRapidAccelList) {
                        // Event positions arrive as strings, are parsed and are converted like the
                        // track points. Malformed values make Double.valueOf throw.
                        MyLatLng vLatLng = new MyLatLng(Double.valueOf(vOBDLatlng.lat), Double.valueOf(vOBDLatlng.lng));
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        MyMarkerOptions acce = new MyMarkerOptions().position(vLatLng)
                                .icon(mAcce);
                        mMap.addMarker(acce);
                    }
                }
                if (mRapidDecelList != null) {
                    for (OBDLatlng vOBDLatlng : mRapidDecelList) {
                        MyLatLng vLatLng = new MyLatLng(Double.valueOf(vOBDLatlng.lat), Double.valueOf(vOBDLatlng.lng));
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        MyMarkerOptions dcce = new MyMarkerOptions().position(vLatLng)
                                .icon(mDcce);
                        mMap.addMarker(dcce);
                    }
                }

                // Half-up rounding: speeds to whole numbers (42.5 becomes 43) and fuel to two
                // decimals (3.456 becomes 3.46).
                BigDecimal avgSpeed = new BigDecimal(vOBDBottomPannal.totalAvgSpeed).setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal maxSpeed = new BigDecimal(vOBDBottomPannal.maxSpeed).setScale(0, BigDecimal.ROUND_HALF_UP);
                BigDecimal totalFuelConsumption = new BigDecimal(vOBDBottomPannal.totalFuelConsumption).setScale(2, BigDecimal.ROUND_HALF_UP);

                mObdBottomInfo1.setText(getSpannableString(mLanguageUtil.getString("common_distance"), vOBDBottomPannal.totalMileage + "", "km"));
                mObdBottomInfo2.setText(getSpannableString(mLanguageUtil.getString("pingjunshisu"), avgSpeed + "", "km/h"));
                mObdBottomInfo3.setText(getSpannableString(mLanguageUtil.getString("zuigaoshisu "), maxSpeed + "", "km/h"));
                mObdBottomInfo4.setText(getSpannableString(mLanguageUtil.getString("yohao"), totalFuelConsumption + "", "L"));
                mObdBottomInfo5.setText(getSpannableString(mLanguageUtil.getString("jijia"), vOBDBottomPannal.totalRapidAcceleration + "", ""));
                mObdBottomInfo6.setText(getSpannableString(mLanguageUtil.getString("jijian"), vOBDBottomPannal.totalRapidDeceleration + "", ""));
                mObdBottomInfo7.setText(getSpannableString(mLanguageUtil.getString("daisushijian"), Functions.secToTime1(vOBDBottomPannal.totalIdleTime), ""));
                mObdBottomInfo8.setText(getSpannableString(mLanguageUtil.getString("recheshijian"), Functions.secToTime1(vOBDBottomPannal.totalHeatingTime), ""));
                // The score comes from the intent extra and is shown above the common_minute text.
                mObdScoreView.setText(score + "\n" + mLanguageUtil.getString("common_minute"));
            } else if (pEventBusModel.getCode() != 0) {
                showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetTravelInfoByTime"))) {
            closeProgressDialog();
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
        }
    }

    /**
     * Builds mPoints and mPointsLine off the main thread. The caller guarantees mTracks has at
     * least one entry.
     */
    private void drawTracks() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                // For n fixes, the loop visits each pair (i, i+1). It adds fix i tagged with i,
                // then the filled points toward fix i+1, which are also tagged with i. For
                // example, with 3 fixes and 5 and 2 filled points in the two gaps, mPoints holds 3
                // + 5 + 2 = 10 points.
                for (int i = 0; i < mTracks.size() - 1; i++) {
                    Track vTrack = mTracks.get(i);
                    Track vTrack2 = mTracks.get(i + 1);
                    MyLatLng start = new MyLatLng(vTrack.lat, vTrack.lng);
                    start = start.gpsConversion(start);
                    MyLatLng end = new MyLatLng(vTrack2.lat, vTrack2.lng);
                    end = end.gpsConversion(end);
                    mPoints.add(start.setTrackIndex(i));
                    mPointsLine.add(start);
                    mPoints.addAll(MoveSpeed.calcContinuityPoint(start, end,
                            DISTANCE, i));
                }
                // The last fix is added outside the loop with its own index. With only one fix, it
                // is the whole list, and the count check below then sends message 2.
                Track vTrack = mTracks.get(mTracks.size() - 1);
                MyLatLng vLatLng_ = new MyLatLng(vTrack.lat, vTrack.lng);
                mPoints.add(vLatLng_.gpsConversion(vLatLng_).setTrackIndex(
                        mTracks.size() - 1));
                mPointsLine.add(vLatLng_.gpsConversion(vLatLng_));

                synchronized (DeviceCheckActivity.this) {
                    // Fewer than MIN + 1 (two) points cannot be replayed. Otherwise, setup is
                    // posted from here only if the map is already ready; if not, onMapReady posts
                    // it.
                    MAX = mPoints.size();
                    if (mPoints.size() < MIN + 1) {
                        mHandler.sendEmptyMessage(2);
                    } else if (mIsMapInit) {
                        mTrackBar.setProgress(MIN);

                        mHandler.sendEmptyMessageDelayed(1, 1000);
                    }
                }
            }
        }).start();
    }

    /**
     * Precondition: mSegment is non-null, and its address strings are non-null. When an address is
     * empty, the matching lat/lng strings must parse as doubles, or parseDouble throws.
     */
    public void refreshBottomData() {
        if (!isOBD) {
            // The segment distance is handed on in metres, as a double for the string's format.
            mAllDistance.setText(String.format(mLanguageUtil.getString("check_track_all_distance"), (double) mSegment.distance));
            mDeviceSpeed.setVisibility(View.GONE);
            mShowDate.setText(mSegment.startTime);
            mTrackHint.setText(String.format(mLanguageUtil.getString("check_fence_playback_hint"), mSegment.startTime, mSegment.endTime));
        }
        mAddr1.setText(mSegment.startAddr);
        mAddr2.setText(mSegment.endAddr);
        mDate1.setText(mSegment.startTime);
        mDate2.setText(mSegment.endTime);
        // An empty stored address is looked up from the segment's converted coordinates. The label
        // keeps the empty text until the callback fills it.
        if (mSegment.startAddr.isEmpty()) {
            MyLatLng startLatLng = new MyLatLng(Double.parseDouble(mSegment.startLat), Double.parseDouble(mSegment.startLng));
            MyLatLng rectifyStartLatLng = startLatLng.gpsConversion(startLatLng);

            Map.getAddress(this,rectifyStartLatLng, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String pAddress) {
                    mAddr1.setText(pAddress);
                }
            });
        }
        if (mSegment.endAddr.isEmpty()) {
            MyLatLng endLatLng = new MyLatLng(Double.parseDouble(mSegment.endLat), Double.parseDouble(mSegment.endLng));
            MyLatLng rectifyEndLatLng = endLatLng.gpsConversion(endLatLng);
            Map.getAddress(this,rectifyEndLatLng, new OnGetAddressCallback() {
                @Override
                public void onGetAddress(String pAddress) {
                    mAddr2.setText(pAddress);
                }
            });
        }

    }

    @Override
    public void onPause() {

        // Set before the map pauses, so replies arriving from now on are dropped.
        isPuse = true;
        mMap.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        mMap.onResume();
        isPuse = false;
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Clears pending tick and setup messages so neither touches the map after mMap.onDestroy.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShow) {
        mArrow.setChecked(isPanelShow);
    }

    /**
     * Bound through the xUtils OnClick annotation. Two of these ids exist only in the non-OBD
     * layout.
     */
    @OnClick({R.id.device_show_or_hide_track,
            R.id.device_track_share_foot_arrow_down,
            R.id.main_home_foot_orbit,
            R.id.play,
            R.id.progress_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.device_show_or_hide_track:
                // Does nothing until the full route has been created by message 1.
                if (mLineOverlay != null) {
                    showTraceLine(!mLineOverlay.isVisible());
                }
                break;
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing())
                    mBottomPanel.hidePanel();
                else
                    mBottomPanel.displayPanel();
                break;
            case R.id.main_home_foot_orbit:
                // Replays from the start. setChecked(true) may already post a tick through mPlay's
                // listener, so pending ticks are removed and exactly one is posted, which keeps a
                // single loop running.
                if (mPoints.size() > 1) {
                    mIsplay = true;
                    mPlay.setChecked(mIsplay);
                    MyLatLng pStartLatLng = mPoints.get(0);
                    mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(pStartLatLng, mMap.getMaxZoomLevel() - 2));
                    mTrackBar.setProgress(MIN);
                    mHandler.removeMessages(0);
                    sendMessage(mHandler, 0);
                }
                break;
            case R.id.progress_tv:
                // cycles slow -> middle -> fast -> slow
                switch (mSpeed) {

                    // Each level sets the tick step in mHandler: 1 point, then 4, then 9 per tick.
                    case 1:
                        mSpeed = 2;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_middle"));
                        break;
                    case 2:
                        mSpeed = 3;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_fast"));
                        break;
                    case 3:
                        mSpeed = 1;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
                        break;
                }
                break;
            default:
                break;
        }
    }

    /**
     * The first show builds the line from mPointsLine. Later calls only change its visibility, so
     * points added to mPointsLine after that are not drawn.
     */
    private void showTraceLine(boolean pBoolean) {
        if (pBoolean) {
            if (mLineOverlay == null) {
                MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8)
                        .color(mTrackColor).addAll(mPointsLine);
                mLineOverlay = mMap.addPolyline(ooPolyline);
            } else {
                mLineOverlay.setVisible(true);
            }
            if (!isOBD) {
                mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_hdit_text"));
            }
        } else {
            if (mLineOverlay != null) {
                mLineOverlay.setVisible(false);
            }
            if (!isOBD) {
                mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
            }
        }
    }


    @Override
    public void onSlidBottomPanelTitleShow(int titleHeight) {
            int measuredHeight = mMapControlView.getMeasuredHeight();
            int minHeight = mMapControlView.getChildViewTotalHeight();
            // Pads the map controls so they sit above the panel title, but never more than the
            // space the children leave free. For example, with measured 900 and children 600, a
            // title of 400 leaves 500 < 600, so the padding is 300; a title of 200 gives padding
            // 200.
            int maxPaddingBottom = measuredHeight - minHeight;
            if (measuredHeight - titleHeight < minHeight) {
                //6 是一个空隙高度
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, maxPaddingBottom);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, titleHeight);
            }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {

    }
}
