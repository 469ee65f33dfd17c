/*
 * Shows one device's recorded track on a map inside DevicePointActivity and plays it back step by
 * step. Tracks come from the activity's static fields, either at start-up (handler message 3) or
 * after a "Playback" EventBus result. setTracks copies them into mTracks, refreshBottomData fills
 * the start/end panel, and drawTracks builds mPoints on a worker thread before posting message 1.
 * Message 1 sizes the seek bar and starts a second worker that hands tracks one at a time to the
 * handler (message 7) to become numbered markers. Playback is a self-rescheduling message 0 that
 * advances the seek bar, whose listener moves the position marker; map and view work stays on the
 * main thread, while mPoints, MAX and addOk are shared with the workers.
 */
package com.fennovel.app.modules.device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.daimajia.numberprogressbar.NumberProgressBar;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.listener.ChangeDeviceCallBack;
import com.fennovel.app.modules.device.listener.ChangeTimeCallBack;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import me.drakeet.uiview.UIButton;

/**
 * 设备轨迹查询
 */
public class DevicePointsFragment extends BaseFragment implements OnMapReadyCallback,
        ChangeTimeCallBack, OnGetAddressCallback, DevicePointActivity.IMapViewControlCallBack, ChangeDeviceCallBack {

    @ViewInject(R.id.tvTime)
    TextView tvTime;
    @ViewInject(R.id.tvAddress)
    TextView tvAddress;
    @ViewInject(R.id.ivPlaySpeed)
    ImageView ivPlaySpeed;
    @ViewInject(R.id.tv_locate_gps)
    TextView tvGps;
    @ViewInject(R.id.tv_locate_lbs)
    TextView tvLbs;
    @ViewInject(R.id.tv_locate_wifi)
    TextView tvWifi;
    @ViewInject(R.id.iv_lication_type)
    ImageView ivLicationType;
    @ViewInject(R.id.progress_tv)
    TextView mSpeedLevl;
    @ViewInject(R.id.device_track_share_foot_arrow_down)
    CheckBox mArrow;
    @ViewInject(R.id.map_and_panorama)
    View mBgView;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.play)
    CheckBox mPlay;
    @ViewInject(R.id.playback_sb)
    SeekBar mTrackBar;
    @ViewInject(R.id.main_trace_locate_type)
    TextView mLocateType;
    @ViewInject(R.id.main_trace_update_time)
    TextView mUpdateTime;
    @ViewInject(R.id.device_segment_addr1)
    TextView mAddr1;
    @ViewInject(R.id.device_segment_addr2)
    TextView mAddr2;
    @ViewInject(R.id.device_segment_date1)
    TextView mDate1;
    @ViewInject(R.id.device_segment_date2)
    TextView mDate2;
    @ViewInject(R.id.trace_point_foot_no)
    TextView mNoTv;
    @ViewInject(R.id.main_trace_foot_see_addr)
    TextView mSeeAddr;
    @ViewInject(R.id.main_trace_foot_addr)
    TextView mAddressTV;
    @ViewInject(R.id.main_home_foot_acc)
    TextView textAcc;
    @ViewInject(R.id.tv_position_mode)
    TextView textPositionMode;
    @ViewInject(R.id.main_home_foot_orbit)
    UIButton btReplay;
    @ViewInject(R.id.tv_position)
    TextView tvPosition;
    /**
     * Number label inside viewMark; it is rewritten before each middle marker is snapshotted into
     * a bitmap.
     */
    private TextView tvMark;
    private TextView tv_name;
    /**
     * These two, like tv_name, are looked up by id in onCreateView rather than injected.
     */
    private TextView tv_changeTime, tv_PointType;
    @ViewInject(R.id.pbNumberProgressBar)
    NumberProgressBar pbNumberProgressBar;
    @ViewInject(R.id.divice_point_bg)
    View devicePointMapBg;

    /**
     * Set in onAttach only when the host is a DevicePointActivity; onActivityCreated and the click
     * listeners dereference it without a null check, so the fragment depends on that host.
     */
    private DevicePointActivity mActivity;
    private Map mMap;                    // 地图对象
    private MyMarker mMarkerCar;         // 地图上移动的车
    private MyBitmapDescriptor mGpsDescriptor;
    private MyBitmapDescriptor mLbsDescriptor;
    private MyBitmapDescriptor mWifiDescriptor;
    private MyBitmapDescriptor mGpstor;
    private MyBitmapDescriptor mLbstor;
    private MyBitmapDescriptor mWifitor;
    private MyBitmapDescriptor mStart; // 开始点
    private MyBitmapDescriptor mEnd; // 结束点
    private MyBitmapDescriptor mCar;// 车的图片
    /**
     * Subtracted from mTime to give the delay between playback steps. ivPlaySpeed sets it to 0,
     * 250, 500 or 750 and progress_tv cycles it through 0, 150 and 300; for example 500 gives one
     * step every 500 ms.
     */
    int mSpeed = 0;
    /**
     * Base delay in milliseconds between two playback steps before mSpeed is subtracted.
     */
    private int mTime = 1000;
    /**
     * True between onPause and onResume; EventBus results arriving then only close the progress
     * dialog and are otherwise dropped.
     */
    private boolean isPuse = false;
    /**
     * Set in onDestroyView; the marker-drawing worker in showTraceLine and the loop in
     * showTracePoints stop as soon as they see it.
     */
    private boolean isDestory = false;   // 界面销毁
    /**
     * Becomes true once the showTraceLine worker has passed the last track; message 6 then enables
     * the play box and seek bar from this value.
     */
    private boolean isDrawed = false;    // 轨迹绘制完成
    private boolean isFirst = true;
    /**
     * True while the user has started dragging the seek bar; onProgressChanged skips moving the
     * marker and panel while it is set. It goes back to false at progress 0, after showTracePoints
     * and after a point-type dialog result.
     */
    private boolean isStopDraw = false;  // 轨迹播放暂停
    private String mIcon; // 设备图标
    private String mImei = "";  // 设备串号
    private String mDeviceName = "";  //设备名称
    /**
     * Passed to setTracks, which copies all of DevicePointActivity.mTracks without reading this
     * value.
     */
    private String mPosType = "all";

    /**
     * Set in onMapReady; drawTracks resets the progress bars on the UI thread only when this is
     * true and an activity is attached.
     */
    private boolean mIsMapInit; //地图是否加载完毕

    //轨迹坐标点和标记
    private List<Track> mTracks = new ArrayList<>();
    //暂时没用到
    private List<Track> mTempTracks = new ArrayList<>();
    /**
     * Synchronized because drawTracks appends on a worker thread while the UI thread reads it.
     * Each point records the index of its track, and seek bar progress p shows point p - 1.
     */
    private List<MyLatLng> mPoints = Collections.synchronizedList(new ArrayList<MyLatLng>());     // 坐标点集合
    /**
     * Every marker this fragment adds, so they can be dropped together when the map is cleared.
     */
    private List<MyMarker> mMarkers = new ArrayList<>(); // 标记集合
    /**
     * Icon of the current-position marker; mLogoMarker holds the single instance that is removed
     * and re-added on every progress change.
     */
    private MyBitmapDescriptor mLogo;
    private MyMarker mLogoMarker;
    /**
     * Converted coordinate that the next showMarkerAddr call resolves to an address.
     */
    private MyLatLng mLatlng;
    // 添加轨迹标记
    private volatile boolean addOk = true;
    private Date dateCurrentPoint = null;
    /**
     * Created with no looper argument, so it runs on the thread that constructs the fragment.
     * Codes handled: 0 one playback step, 1 draw after points are ready, 3 first load, 4 jump to a
     * clicked marker, 6 enable controls, 7 add one marker.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message that arrives while hidden is dropped rather than re-queued, so a running
            // chain of message 0 ends and playback must be restarted from the play box.
            if (DevicePointsFragment.this.isHidden()) {
                return;
            }
            switch (msg.what) {
                case 0:
                    // Each step moves the seek bar by one, which fires onProgressChanged to move
                    // the marker. The next step is scheduled only while progress is below the
                    // track count; with mTime 1000 and mSpeed 250 that is 750 ms later, and the
                    // chain ends at the last point.
                    if (mIsplay && !isHidden()) {
                        int vPlus = mSpeed;
                        mTrackBar.setProgress(mTrackBar.getProgress() + 1);
                        pbNumberProgressBar.setProgress(mTrackBar.getProgress());
                        // mTracks.size() equals MAX here because drawTracks builds one point for
                        // each track in a copy of mTracks.
                        if (mTrackBar.getProgress() < mTracks.size()) {
                            this.sendEmptyMessageDelayed(0, mTime - vPlus);
                        }
                    }
                    break;
                case 1:
                    // MAX was set by the drawTracks worker before it posted this message, so the
                    // bar range matches the number of points.
                    mTrackBar.setMax(MAX);
                    pbNumberProgressBar.setMax(MAX);
                    showTraceLine(true);
                    // Centering needs a projection, which exists only after the map has been laid
                    // out.
                    if (mMap.getProjection().mProjection != null) {
                        if (mPoints.size() > 0) {
                            mMap.setCenter(mPoints);
                        }
                    }
                    // With a single track the view is instead centered on that point at zoom level
                    // 10.
                    if (mTracks.size() == 1) {
                        MyCameraUpdate u = new MyCameraUpdate();
                        u.newLatLngZoom(mPoints.get(0), 10f);
                        mMap.moveCamera(u);
                    }

                    // Controls are enabled here while markers are still being added; message 6
                    // later sets them again from isDrawed.
                    mPlay.setEnabled(true);
                    mTrackBar.setEnabled(true);
                    break;
                case 3:
                    // First load: copies the activity's tracks, then fills both panels and starts
                    // drawTracks only when there is at least one track.
                    setTracks(mPosType);
                    if (mTracks != null && mTracks.size() > 0) {
                        cleanTopPanelDate();
                        refreshBottomData();
                        drawTracks();
                    }
                    break;
                case 4:
                    Track obj = (Track) msg.obj;
                    // arg1 is the 1-based marker number; setting progress to it shows point No -
                    // 1, which is the clicked track.
                    int No = msg.arg1;
                    Log.e("tracelog", "=====覆盖物点击 " + No);
                    if (mPoints.size() > 0) {
                        mTrackBar.setProgress(No);
                        pbNumberProgressBar.setProgress(No);
                        mHandler.removeMessages(0);
                        if (mTracks.size() >= 1) {
                            // The box is unchecked twice because its listener fires only on a
                            // change; either way the pending step is already removed above, so
                            // playback stops.
                            mPlay.setChecked(false);
                            mIsplay = false;
                            mPlay.setChecked(mIsplay);
                        }
                    }
                    break;
                case 6:
                    // ChangeTime sends this with isDrawed false to disable the controls, and the
                    // showTraceLine worker sends it with isDrawed true after the last marker.
                    mPlay.setEnabled(isDrawed);
                    mTrackBar.setEnabled(isDrawed);
                    break;
                case 7:
                    // arg1 is the zero-based track index; adding 1 makes the first track marker 1
                    // (start icon) and the last one mTracks.size() (end icon). addOk is released
                    // only after the marker exists.
                    addMarkerToMap(msg.arg1 + 1, mTracks.get(msg.arg1));
                    addOk = true;
                    break;
            }
        }
    };
    /**
     * Mirrors the checked state of mPlay; set first thing in its listener.
     */
    private boolean mIsplay;
    /**
     * True after the user taps "see address"; marker clicks then also look up their address.
     * Starting playback or dragging the bar resets it.
     */
    private boolean isAddrShow = false;
    private int mDistance;
    private final int MIN = 1;
    /**
     * Number of points built by drawTracks; volatile because the worker thread writes it and the
     * UI thread reads it as the seek bar maximum and end-of-track test.
     */
    private volatile int MAX = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof DevicePointActivity) {
            mActivity = (DevicePointActivity) activity;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching; the fragment manager adds the returned view to the
        // container.
        View vInflate = inflater.inflate(R.layout.device_points_fragment, container, false);
        tv_name = (TextView) vInflate.findViewById(R.id.track_hint_device_name);
        tv_changeTime = (TextView) vInflate.findViewById(R.id.change_time);
        tv_PointType = (TextView) vInflate.findViewById(R.id.trace_select_point);
        return vInflate;
    }

    @Override
    public void initNavigationBar() {
    }

    private void setAllinVisibleRange() {
        if (mPoints.size() > 0) {
            // Fits the camera to the bounds of every point; nothing changes when there are no
            // points.
            MapUtil.setLatLngBounds(mPoints, mMap, true);
        }
        isFirst = false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Order matters: EventBus registration, map creation and view setup all finish before
        // message 3 is posted, and the posted message runs only after this callback returns, so
        // the first load sees ready views and listeners.
        super.onActivityCreated(savedInstanceState);
        EventBus.getDefault().register(this);
        mMap = new Map();
        mMapView = mMap.getMap(mActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // The current zoom is truncated to an int and raised by two, e.g. 12.7 becomes 12 and then
        // 14.
        int zoomLevel = (int) mMap.getMainMap().getMapStatus().zoom;
        mMap.getMainMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().zoom(zoomLevel + 2).build()));
        mBgView.setPadding(0, 0, 0, 0);
        // Both callbacks are stored through static setters on DevicePointActivity.
        DevicePointActivity.setChangeTimeCallBack(this);
        DevicePointActivity.setChangeDeviceCallBack(this);
        tv_changeTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showDataCheck();
            }
        });
        tv_PointType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is stopped before the point-type dialog opens; the chosen item comes
                // back in onActivityResult under REQUESTCODE_2.
                mPlay.setChecked(false);
                Intent i = new Intent(mActivity, ActivityDialogInBottom.class);
                i.putStringArrayListExtra("menulist", DevicePointActivity.meunList);
                startActivityForResult(i, REQUESTCODE_2);
            }
        });
        initDatas();
        initView();
        mActivity.setIMapViewControlCallBack(this);
        mHandler.sendEmptyMessage(3);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private void initDatas() {
        mIcon = DevicePointActivity.mIcon;
        mImei = DevicePointActivity.mImei;
        mDeviceName = DevicePointActivity.mDeviceName;
    }

    private void initView() {
        pbNumberProgressBar.setProgressTextVisibility(NumberProgressBar.ProgressTextVisibility.Invisible);
        // Colour of the filled part of the progress bar, given as ARGB.
        pbNumberProgressBar.setReachedBarColor(Color.parseColor("#ffb3edc4"));
        tvGps.setText("tvGps");
        tvLbs.setText("tvLbs");
        tvWifi.setText("tvWifi");
        mSpeedLevl.setText("COMMON_SLOW");
        tv_changeTime.setText("CHECK_SELECT_DATE");
        tv_PointType.setText("ALL");
        textAcc.setText("TRACE_POINT_NO");
        textPositionMode.setText("LOCATE_TYPE");
        btReplay.setText("PLAY_TEXT");
        tvPosition.setText("LOCATION_TIME_TEXT");
        mSeeAddr.setText("DETAIL_SEARCH_ADDR");
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        // Play box and seek bar stay disabled until tracks are drawn; message 1, message 6 and a
        // successful EventBus result enable them.
        mTrackBar.setEnabled(false);
        mTrackBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPlay.setEnabled(false);
        mUpdateTime.setVisibility(View.GONE);

        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stored before the empty check, so mIsplay briefly follows the box even when
                // there are no tracks.
                mIsplay = isChecked;
                if (mTracks.size() < 1) {
                    showToast("未获取到轨迹信息");
                    // Unchecking here runs this listener again with isChecked false.
                    mPlay.setChecked(false);
                    return;
                } else {
                    mUpdateTime.setVisibility(View.VISIBLE);
                    if (isChecked) {
                        // Pressing play at the end of the track rewinds to the start.
                        if (mTrackBar.getProgress() == MAX) {
                            mTrackBar.setProgress(0);
                            pbNumberProgressBar.setProgress(0);
                        }
                        mAddressTV.setVisibility(View.INVISIBLE);
                        mSeeAddr.setVisibility(View.VISIBLE);
                        mSeeAddr.setEnabled(false);
                        isAddrShow = false;
                        // At the start of a run the camera pans to the first point before any step
                        // is taken.
                        if (mTrackBar.getProgress() == 0) {
                            MyLatLng pStartLatLng = mPoints.get(0);
                            mMap.animateCamera(new MyCameraUpdate().newLatLng(pStartLatLng));
                        }
                        // Passes message code 0 and the step delay mTime - mSpeed to
                        // BaseFragment's helper; message 0 then reschedules itself.
                        sendMessageDelayed(mHandler, 0, mTime - mSpeed);
                    } else {
                        mSeeAddr.setEnabled(true);
                        // Stopping removes the pending step, so the bar stays where it is.
                        mHandler.removeMessages(0);
                    }
                }
            }
        });
        mMapControlView.initForFence();
    }

    private final int REQUESTCODE_2 = 520;

    /**
     * 更新地图，地址，时间
     * @param progress
     * @param pTrack
     */
    public void update(int progress, Track pTrack) {
        // progress is 1-based, so point progress - 1 is shown. The converted coordinate is kept in
        // mLatlng for later address lookups, and the camera pans only when the raw point falls
        // outside the visible map view.
        int No = progress;
        MyLatLng vLatLng = mPoints.get(No - 1);
        mLatlng = vLatLng.gpsConversion(vLatLng);
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(vLatLng);
            if (isOutScreen(vPoint)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(vLatLng));
            }
        }
        // gpsTime is expected as "date time" with a colon-separated time part; a time part of
        // 08:05:30 is shown as 08时05分30秒. A time part with fewer than three fields throws an
        // ArrayIndexOutOfBoundsException.
        if (pTrack.gpsTime.contains(" ")) {
            String[] time = pTrack.gpsTime.split(" ");
            String[] time2 = time[1].split(":");
            tvTime.setText(time2[0]+"时"+time2[1]+"分"+time2[2]+"秒");
        }
        // The failure text is set first and replaced only when the track has a non-empty address.
        tvAddress.setText("学生卡位置获取失败");
        if(pTrack.addr!=null&&!"".equals(pTrack.addr)) {
            tvAddress.setText(pTrack.addr);
        }
        // getPosType returns an int that handlerLocationType uses directly as a drawable resource
        // id.
        handlerLocationType(pTrack.getPosType());
    }

    private void handlerLocationType(int posType){
        // 0 hides the icon; any other value is treated as a resource id.
        if(posType==0) {
            ivLicationType.setVisibility(View.GONE);
        }else {
            ivLicationType.setImageResource(posType);
            ivLicationType.setVisibility(View.VISIBLE);
        }
    }



    // 移动车
    private void moveDeviceMarker(MyLatLng vLatLng, String posType) {
        // The car marker is created once and later only moved and re-iconed; clearing the map sets
        // mMarkerCar to null, so the next call creates it again.
        if (mMarkerCar == null) {
            MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLng)
                    .icon(getMarkerIcon(posType));
            mMarkerCar = mMap.addMarker(ooA);
            mMarkerCar.setToTop();
        }else{
            mMarkerCar.setIcon(getMarkerIcon(posType));
        }
        mMarkerCar.setPosition(vLatLng);
    }

    /**
     * 根据定位方式选择图片
     * @param pType 定位类型
     * @return 图片
     */
    private MyBitmapDescriptor getMarkerIcon(String pType) {
        MyBitmapDescriptor vBitmapDescriptor;
        // "1", "2" and "3" pick the GPS, LBS and WiFi large icons; any other string falls back to
        // GPS. Switching on a null String throws a NullPointerException.
        switch (pType) {
            case "1":
                vBitmapDescriptor = mGpsDescriptor;
                break;
            case "2":
                vBitmapDescriptor = mLbsDescriptor;
                break;
            case "3":
                vBitmapDescriptor = mWifiDescriptor;
                break;
            default:
                vBitmapDescriptor = mGpsDescriptor;
                break;
        }
        return vBitmapDescriptor;
    }

    private boolean isOutScreen(Point pPoint) {
        View vView = mMap.mMapView;
        // Screen pixels compared with the map view's size; points exactly on an edge count as on
        // screen.
        return pPoint.x < 0 || pPoint.y < 0 || pPoint.x > vView.getWidth() || pPoint.y > vView.getHeight();
    }

    private int mTrackColor;

    private void displayMarkerInfo(int no, Track vTrack) {
        // no is a zero-based point index here, unlike the 1-based progress used by update.
        if (mPoints.size() > no) {
            MyLatLng vLatLng = mPoints.get(no);
            moveDeviceMarker(vLatLng, vTrack.posType);
            //设置时间
            mUpdateTime.setText(vTrack.gpsTime);
            // 设置定位方式
            setLocationType(vTrack.posType);
            //marker显示时的地址
            MyLatLng vLatlng = new MyLatLng(vTrack.lat, vTrack.lng);
            // The converted coordinate is kept so showMarkerAddr resolves the address of this
            // track.
            vLatlng = vLatlng.gpsConversion(vLatlng);
            mLatlng = vLatlng;
            showMarkerAddr();
        }
    }

    /**
     * 设置定位方式
     * @param posType 定位方式
     */
    private void setLocationType(String posType) {
        // No branch assigns vPostType, so the label is set to an empty string for every posType.
        String vPostType = "";
        switch (posType) {
            case "3":
                // wifi
                break;
        }
        mLocateType.setText(vPostType);
    }

    @Override
    public void onMapReady() {
        // Zoom buttons are hidden and the custom control view takes the map only when a map object
        // exists.
        if (!mMap.isNull()) {
            // 设置缩放按钮
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }

        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                // The map stays hidden behind devicePointMapBg until its first load completes;
                // hideMapView reverses this.
                mMapView.setVisibility(View.VISIBLE);
                devicePointMapBg.setVisibility(View.GONE);
            }
        });
        mMap.location(GlobalData.getLatLng());
        // If drawTracks finished before the map was ready, drawing is started again here so
        // markers and bounds use the ready map.
        if (MAX != 0) {
            mTrackBar.setProgress(0);
            pbNumberProgressBar.setProgress(0);
            mHandler.sendEmptyMessageDelayed(1, 1000);
        }
        mIsMapInit = true;
        // Icons are created here, so marker drawing that reads them (messages 1 and 7) is expected
        // to happen after this point.
        mGpsDescriptor = new MyBitmapDescriptor(R.drawable.trace_gps_marker_big);
        mLbsDescriptor = new MyBitmapDescriptor(R.drawable.trace_lbs_marker_big);
        mWifiDescriptor = new MyBitmapDescriptor(R.drawable.trace_wifi_marker_big);
        mGpstor = new MyBitmapDescriptor(R.drawable.trace_gps_marker);
        mLbstor = new MyBitmapDescriptor(R.drawable.trace_lbs_marker);
        mWifitor = new MyBitmapDescriptor(R.drawable.trace_wifi_marker);

        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
        mLogo = new MyBitmapDescriptor(R.drawable.home_map_icon);

        // 点击事件
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                mSeeAddr.setEnabled(true);
                // Track markers carry their 1-based number under the "marker" key; the position
                // marker has an empty bundle, so getString yields null and the click is ignored.
                if (pMarker.getExtraInfo() != null) {
                    String vId = pMarker.getExtraInfo().getString("marker");
                    if (vId == null || vId.isEmpty()) {
                        return false;
                    }
                    int size = Integer.valueOf(vId);
                    // The marker number n points to track n - 1. Numbers larger than the track
                    // count are ignored.
                    if (size <= mTracks.size()) {
                        Message msg = new Message();
                        msg.what = 4;
                        msg.arg1 = size;
                        // msg.obj carries the clicked track; message 4 only reads arg1 to move the
                        // bar.
                        msg.obj = mTracks.get(size - 1);
                        mHandler.sendMessage(msg);

                        // When the address panel is open, the clicked track's converted coordinate
                        // is looked up straight away.
                        if (isAddrShow) {
                            MyLatLng vLatlng = mTracks.get(size - 1).myLatLng();
                            mLatlng = vLatlng.gpsConversion(vLatlng);
                            showMarkerAddr();
                        }
                    }
                }
                return false;
            }
        });
    }



    /**
     * EventBus 事件监听
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // The de.greenrobot EventBus delivers onEventMainThread on the main thread. While paused
        // or without a map, the dialog is closed and the event is dropped.
        if (isPuse || mMap.getMainMap() == null) {
            closeProgressDialog();
            return;
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Playback"))) {
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                // Unchecked cast; a Playback success event must carry a PackageModel of a Track
                // list.
                PackageModel<List<Track>> vPackageModel = (PackageModel<List<Track>>) pEventBusModel.getData();
                // A missing package, a null-record flag or an empty list clears both panels and
                // the map; mMarkerCar is nulled because the map no longer holds it.
                if (vPackageModel == null || vPackageModel.isNullRecord || vPackageModel.getData().size() <= 0) {
                    cleanTopPanelDate();
                    mBgView.setPadding(0, 0, 0, 0);
                    cleanBottomView();
                    mMap.clear();
                    mMarkerCar = null;
                    ToastUtil.showToast(getActivity(), "没有找到该时间段轨迹！");
                    return;
                }
                List<Track> vList = vPackageModel.getData();
                // The list goes to the activity before setTracks, which reads its tracks from
                // DevicePointActivity.mTracks.
                DevicePointActivity.setDatas(vList);
                setTracks(mPosType);
                cleanTopPanelDate();
                refreshBottomData();
                drawTracks();
                mTrackBar.setEnabled(true);
                mPlay.setEnabled(true);

            } else if (pEventBusModel.getCode() != 0) {
                // Non-zero codes are turned into a message by RetCode for the toast.
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(mActivity, pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("Playback"))){
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "连接服务器失败,请检查您的网络。");
        }
    }

    private void cleanTopPanelDate() {
        // Resets the top panel; the "see address" link is shown but disabled until a marker click
        // or a playback stop enables it.
        mNoTv.setText("");
        mUpdateTime.setVisibility(View.GONE);
        mLocateType.setText("");
        mUpdateTime.setText("");
        mAddressTV.setVisibility(View.GONE);
        mSeeAddr.setVisibility(View.VISIBLE);
        mSeeAddr.setEnabled(false);
    }

    private void cleanBottomView() {
        // Empties the start/end address and time fields of the bottom panel.
        mNoTv.setText("");
        mLocateType.setText("");
        mUpdateTime.setText("");
        mAddr1.setText("");
        mAddr2.setText("");
        mDate1.setText("");
        mDate2.setText("");
    }

    private void drawTracks() {
        // With no tracks nothing is drawn and MAX keeps its old value.
        if (mTracks == null || mTracks.size() <= 0) {
            return;
        }
        isFirst = true;
        Log.e("tracelog", "=====drawTracks mTracks.size " + mTracks.size());
        // The worker iterates a snapshot, so later changes to mTracks do not affect this pass.
        final List<Track> vTracks = new ArrayList<>(mTracks);
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < vTracks.size(); i++) {
                    Track vTrack = vTracks.get(i);
                    MyLatLng start = new MyLatLng(vTrack.lat, vTrack.lng);
                    // Points are appended, so mPoints must be emptied first (ChangeTime does this)
                    // for point i to line up with track i and for MAX to equal the track count.
                    mPoints.add(start.setTrackIndex(i));
                }
                MAX = mPoints.size();
                // getActivity() is null once the fragment is detached, in which case the bar reset
                // is skipped.
                if (mIsMapInit && getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mTrackBar.setProgress(0);
                            pbNumberProgressBar.setProgress(0);
                        }
                    });
                }
                mHandler.sendEmptyMessage(2);
                // Message 1 is delayed by one second before sizing the bar and drawing markers.
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }).start();
    }

    public void refreshBottomData() {
        // Start fields come from the first track and end fields from the last; with one track both
        // show the same values.
        if (mTracks.size() > 0) {
            mAddr1.setText(mTracks.get(0).addr);
            mAddr2.setText(mTracks.get(mTracks.size() - 1).addr);
            mDate1.setText(mTracks.get(0).gpsTime);
            mDate2.setText(mTracks.get(mTracks.size() - 1).gpsTime);

            // The position marker starts on the first track; onProgressChanged later replaces it.
            addMarkerToMap(mLogo, mTracks.get(0).myLatLng());

            // Same time parsing as update; here the location-type icon is updated only when
            // gpsTime contains a space.
            if (mTracks.get(0).gpsTime.contains(" ")) {
                String[] time = mTracks.get(0).gpsTime.split(" ");
                String[] time2 = time[1].split(":");
                tvTime.setText(time2[0]+"时"+time2[1]+"分"+time2[2]+"秒");
                handlerLocationType(mTracks.get(0).getPosType());
            }
            tvAddress.setText("学生卡位置获取失败");
            if(mTracks.get(0).addr!=null&&!"".equals(mTracks.get(0).addr)) {
                tvAddress.setText(mTracks.get(0).addr);
            }

            // An empty stored address is filled by reverse geocoding, whose callback writes the
            // start or end address when it returns.
            if (mTracks.get(0).addr.isEmpty()) {
                MyLatLng startLatLng = new MyLatLng(mTracks.get(0).lat, mTracks.get(0).lng);
                Map.getAddress(mActivity, startLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        mAddr1.setText(pAddress);
                    }
                });
            }
            if (mTracks.get(mTracks.size() - 1).addr.isEmpty()) {
                MyLatLng endLatLng = new MyLatLng(mTracks.get(mTracks.size() - 1).lat, mTracks.get(mTracks.size() - 1).lng);
                Map.getAddress(mActivity, endLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        mAddr2.setText(pAddress);
                    }
                });
            }
        } else {
            ToastUtil.showToast(getActivity(), "暂无数据");
        }
    }

    @Override
    public void onPause() {
        // isPuse is set before the map pauses, so events arriving during the pause are ignored.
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
    public void onDestroyView() {
        // isDestory stops the drawing workers; pending handler messages are removed and playback
        // is unchecked before the map is cleared and destroyed.
        isDestory = true;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        mHandler.removeMessages(4);
        mHandler.removeMessages(5);
        mPlay.setChecked(false);
        if (mMap != null && mMap.getMainMap() != null) {
            mMap.clear();
            mMap.onDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Matches the registration in onActivityCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    @OnClick({R.id.progress_tv, R.id.main_home_foot_orbit, R.id.main_trace_foot_see_addr, R.id.tv_locate_gps, R.id.tv_locate_lbs, R.id.tv_locate_wifi, R.id.ivPlaySpeed})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.progress_tv:
                // Cycles 0 → 150 → 300 → 0; a value outside this cycle, such as 250 from
                // ivPlaySpeed, is left unchanged.
                switch (mSpeed) {
                    case 0:
                        mSpeed = 150;
                        break;
                    case 150:
                        mSpeed = 300;
                        break;
                    case 300:
                        mSpeed = 0;
                        break;
                }
                break;
            case R.id.main_trace_foot_see_addr:
                // The address panel opens only while playback is stopped; it then resolves
                // mLatlng.
                if (!mIsplay) {
                    mAddressTV.setVisibility(View.VISIBLE);
                    mSeeAddr.setVisibility(View.GONE);
                    isAddrShow = true;
                    showMarkerAddr();
                }
                break;
            case R.id.main_home_foot_orbit:
                // Replay rewinds to 0; unchecking before checking makes the listener fire even if
                // the box was already checked, which starts a fresh chain of message 0.
                if (mPoints.size() > 0) {
                    mTrackBar.setProgress(0);
                    pbNumberProgressBar.setProgress(0);
                    mHandler.removeMessages(0);
                    if (mTracks.size() >= 1) {
                        mPlay.setChecked(false);
                        mIsplay = true;
                        mPlay.setChecked(mIsplay);
                    }
                }
                break;
            case R.id.ivPlaySpeed:
                // The tag must be set and must be one of the four values. Each tap moves both the
                // icon and the tag forward, and the step delay (1000 - mSpeed) becomes 750, 500,
                // 250, then 1000 ms again when it wraps to 1x.
                if(ivPlaySpeed.getTag().equals("ic_play_1x")){
                    ivPlaySpeed.setImageResource(R.drawable.ic_play_2x);
                    ivPlaySpeed.setTag("ic_play_2x");
                    mSpeed = 250;
                } else if(ivPlaySpeed.getTag().equals("ic_play_2x")){
                    ivPlaySpeed.setImageResource(R.drawable.ic_play_4x);
                    ivPlaySpeed.setTag("ic_play_4x");
                    mSpeed = 500;
                } else if(ivPlaySpeed.getTag().equals("ic_play_4x")){
                    ivPlaySpeed.setImageResource(R.drawable.ic_play_8x);
                    ivPlaySpeed.setTag("ic_play_8x");
                    mSpeed = 750;
                } else if(ivPlaySpeed.getTag().equals("ic_play_8x")){
                    ivPlaySpeed.setImageResource(R.drawable.ic_play_1x);
                    ivPlaySpeed.setTag("ic_play_1x");
                    mSpeed=0;
                }
                break;
        }
    }

    private void showMarkerAddr() {
        // The result arrives in onGetAddress. Message 5 is queued for 10 s later and removed when
        // a non-empty address arrives.
        Map.getAddress(getActivity(), mLatlng, this);
        mHandler.sendEmptyMessageDelayed(5, 10000);
        mAddressTV.setText("正在获取地址...");
    }

    private void showTraceLine(boolean pBoolean) {
        // With no tracks nothing is cleared or drawn.
        if (mTracks == null || mTracks.size() <= 0) {
            return;
        }
        if (!pBoolean) {
            // false clears the map and forgets every marker, including the car marker, which is
            // recreated on next use.
            mMap.clear();
            if (mMarkers != null && mMarkers.size() > 0) {
                mMarkers.clear();
            }
            mMarkerCar = null;
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int i = 0;
                    // The worker spins until all tracks have been handed to the handler or the
                    // view is destroyed; it posts only while addOk is true.
                    while (!isDestory) {
                        if (i >= mTracks.size()) {
                            isDrawed = true;
                            mHandler.sendEmptyMessage(6);
                            return;
                        }
                        if (addOk) {
                            addOk = false;
                            // Because i still advances for a skipped point, marker numbers keep
                            // matching track indexes plus one.
                            if (mTracks.get(i).lat == 0.0 && mTracks.get(i).lng == 0.0) {
                                // 跳过无效坐标点
                                i++;
                                addOk = true;
                                continue;
                            }
                            Message msg = Message.obtain();
                            msg.what = 7;
                            msg.arg1 = i;
                            mHandler.sendMessage(msg);
                            i++;
                        }
                    }
                }
            }).start();
        }
    }

    private void showTracePoints(final List<Track> pTempTracks) {
        if (pTempTracks == null || pTempTracks.size() <= 0) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // All markers are added in one UI-thread pass. i counts only valid tracks,
                        // so here marker numbers skip points at (0, 0).
                        int i = 0;
                        for (Track vTrack : pTempTracks) {
                            if (isDestory) {
                                return;
                            }
                            if (vTrack.lat == 0.0 && vTrack.lng == 0.0) {
                                continue;
                            }
                            addMarkerToMap(i + 1, vTrack);
                            setLocationType(vTrack.posType);
                            mUpdateTime.setText(vTrack.gpsTime);
                            i++;
                        }
                        isStopDraw = false;
                    }
                });
            }
        }).start();
    }

    private View viewMark;

    /**
     * i is a 1-based marker number: 1 gets the start icon, mTracks.size() the end icon, anything
     * else a numbered round marker. Each stores i under "marker" so a click can find its track; a
     * single track gets only the start icon.
     */
    private void addMarkerToMap(int i, Track pTrack) {
        MyLatLng vLatLng = new MyLatLng(pTrack.lat, pTrack.lng);
        // A detached fragment has no activity to inflate marker views from.
        if (getActivity() == null) {
            return;
        }
        float offSet1 = 0.5f;
        float offSet2 = 0.3f;

        if (i == 1) {  //起点
            MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLng)
                    .icon(mStart).anchor(offSet1, offSet2);
            MyMarker vMarker = mMap.addMarker(ooA);
            Bundle vBundle = new Bundle();
            vBundle.putString("marker", "" + i);
            vMarker.setExtraInfo(vBundle);
            mMarkers.add(vMarker);
        } else if (mTracks != null && i == mTracks.size()) {  //终点
            MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLng)
                    .icon(mEnd).anchor(offSet1, offSet2);
            MyMarker vMarker = mMap.addMarker(ooA);
            Bundle vBundle = new Bundle();
            vBundle.putString("marker", "" + i);
            vMarker.setExtraInfo(vBundle);
            mMarkers.add(vMarker);
        } else {   //中间点
            // The marker view is inflated once and reused; fromView snapshots it, so each marker
            // keeps its own number.
            if (viewMark == null) {
                viewMark = View.inflate(getActivity(), R.layout.item_map_marker_round_step, null);
                tvMark = (TextView) viewMark.findViewById(R.id.tvNumber);
            }
            tvMark.setText("" + i);
            BitmapDescriptor descriptor = BitmapDescriptorFactory.fromView(viewMark);
            OverlayOptions option = new MarkerOptions().position(vLatLng.mLatLng).icon(descriptor).anchor(offSet1, offSet2).zIndex(1).draggable(true);
            // Middle markers go straight to the underlying map overlay and are then wrapped in a
            // MyMarker so mMarkers treats all markers alike.
            Marker marker = (Marker) mMap.getMainMap().addOverlay(option);
            Bundle vBundle = new Bundle();
            vBundle.putString("marker", "" + i);
            marker.setExtraInfo(vBundle);
            MyMarker vMyMarker = new MyMarker();
            vMyMarker.mMarker = marker;
            vMyMarker.setExtraInfo(vBundle);
            mMarkers.add(vMyMarker);
        }
    }

    private void addMarkerToMap(MyBitmapDescriptor vBitmapDescriptor, MyLatLng vLatLng) {
        // The coordinate is copied into a new MyLatLng before the marker is built.
        MyLatLng vLatLngOffset = new MyLatLng(vLatLng.latitude, vLatLng.longitude);
        // zIndex 2 keeps the position marker above the numbered markers, which use zIndex 1.
        MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLngOffset).icon(vBitmapDescriptor).zIndex(2);
        MyMarker vMarker = mMap.addMarker(ooA);
        Bundle vBundle = new Bundle();
        // The empty bundle makes the marker click handler ignore this marker.
        vMarker.setExtraInfo(vBundle);
        mLogoMarker = vMarker;
        mMarkers.add(vMarker);
    }

    /*
     * 以下方法为实现滑动条拖动的监听事件
     */

    SimpleDateFormat simpleDateFormat1;
    SimpleDateFormat simpleDateFormat2;

    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Dragging sets isStopDraw and closes the address panel, so onProgressChanged stops
            // moving the marker and panel.
            isStopDraw = true;
            mAddressTV.setVisibility(View.INVISIBLE);
            mSeeAddr.setVisibility(View.VISIBLE);
            mSeeAddr.setEnabled(false);
            isAddrShow = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Log.e("tracelog","onProgressChanged: ------" +progress);
            if(isHidden()) return;
            // Values larger than the track count, such as after ChangeTime emptied mTracks, are
            // ignored.
            if (mTracks.size() >= progress) {
                if (progress <= 0) {
                    isStopDraw = false;
                    seekBar.setProgress(0);
                    cleanTopPanelDate();
                    mUpdateTime.setVisibility(View.VISIBLE);
                } else {
                    // Reaching the end stops the step chain and unchecks the play box.
                    if (progress == MAX) {
                        mHandler.removeMessages(0);
                        mPlay.setChecked(false);
                    }
                    Track vTrack = mTracks.get(mPoints.get(progress - 1).getTrackIndex());
                    if (!isStopDraw) {
                        update(progress, vTrack);
                        // The old position marker is removed from the map and the list before a
                        // new one is added at the current track.
                        if (mLogoMarker != null) {
                            mMarkers.remove(mLogoMarker);
                            mLogoMarker.remove();
                        }
                        addMarkerToMap(mLogo, vTrack.myLatLng());
                    }
                }
            }
        }
    };



    /**
     * 时间改变的回调
     */
    @Override
    public void ChangeTime(boolean enable) {
        // Resets for a new time range: controls are disabled through message 6 with isDrawed
        // false, and tracks, map, markers and points are cleared so drawTracks starts from index
        // 0.
        if (enable) {
            mPlay.setChecked(false);
            isDrawed = false;
            isFirst = true;
            mHandler.sendEmptyMessage(6);
            mTracks.clear();
            if (mMap != null && mMap.getMainMap() != null) {
                mMap.clear();
            }
            if (mMarkers != null && mMarkers.size() > 0) {
                mMarkers.clear();
            }
            if (mPoints != null && mPoints.size() > 0) {
                mPoints.clear();
            }
            // Nulled because mMap.clear() removed it; moveDeviceMarker creates a new one.
            mMarkerCar = null;
        }
    }

    /**
     * 设备改变的回调
     */

    @Override
    public void ChangeDevice(String name) {

    }

    @Override
    public void onGetAddress(String pAddress) {
        // An empty result leaves the loading text and the pending message 5 in place.
        if (!pAddress.isEmpty()) {
            mHandler.removeMessages(5);
            mAddressTV.setText(pAddress);
        }
    }

    /**
     * The map view returned by mMap.getMap; shown once the map has loaded.
     */
    private View mMapView;

    /**
     * 隐藏地图
     */
    @Override
    public void hideMapView() {
        // Reverses onMapLoaded: hides the map and shows the background view.
        mMapView.setVisibility(View.GONE);
        devicePointMapBg.setVisibility(View.VISIBLE);
    }

    // 底部弹框选择结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // dialogPosition indexes meunList. ChangeTime clears the old state before setTracks
        // refills mTracks and drawTracks rebuilds the points.
        if (requestCode == REQUESTCODE_2 && resultCode == Activity.RESULT_OK) {
            String vItem = DevicePointActivity.meunList.get(data
                    .getIntExtra("dialogPosition", -1));
            ChangeTime(true);
            setTracks(vItem);
            cleanTopPanelDate();
            refreshBottomData();
            drawTracks();
            isStopDraw = false;
        }
    }

    private void setTracks(String type) {
        // Contents are replaced in place, so code holding mTracks, such as the showTraceLine
        // worker, sees the new list; the type argument is not read.
        if (mTracks != null) {
            mTracks.clear();
        }
        mTracks.addAll(DevicePointActivity.mTracks);
    }
}
