/*
 * Shows a device's recorded track on a map and replays it step by step. The activity's track lists
 * for the chosen position type are copied into mTracks by setTracks. refreshBottomData fills the
 * bottom panel with distance, addresses and times. drawTracks converts each track into map points,
 * and once the map is ready a delayed mDealMap message draws the full line, start, end and stop
 * markers and the car marker. Playback is a chain of mPlaynum messages that each move the seek bar
 * one step; the seek bar listener then moves the car and extends the travelled line through
 * update. MAX (the point count), mIsMapInit and the point lists are shared by all these steps, and
 * ChangeTime(true) must empty them before a new set of tracks is drawn.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ToastUtil;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.MapAppBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.listener.ChangeDeviceCallBack;
import com.fennovel.app.modules.device.listener.ChangeTimeCallBack;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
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
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.uiview.UIButton;

public class DeviceTraceFragment extends BaseFragment implements OnMapReadyCallback, SlideBottomPanel.OnSilideBottomPanelListener, ChangeTimeCallBack, DevicePointActivity.IMapViewControlCallBack, ChangeDeviceCallBack, SlideBottomPanel.OnSlideBottomPanelTitleListiner {
    // 消息类型
    private static final int       mPlaynum       = 0;
    /**
     * What mHandler switches on: mDealMap draws the loaded track, mGetDistance sums its length,
     * mGetDatas starts the first load and mPlaynum is one playback step.
     */
    private static final int       mDealMap       = 1;
    private static final int       mGetDistance   = 2;
    /**
     * Sent once at the end of onActivityCreated to load the activity's current tracks into the
     * map.
     */
    private static final int       mGetDatas      = 3;
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView                       mDeviceSpeed;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView                       textDate;
    @ViewInject(R.id.tv_speed)
    TextView                       textSpeed;
    @ViewInject(R.id.main_home_foot_acc)
    TextView                       textDistance;
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView                       mShowDate;
    // 播放按钮
    @ViewInject(R.id.play)
    CheckBox                       mPlay;
    @ViewInject(R.id.progress_tv)
    TextView                       mSpeedLevl;
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel               mBottomPanel;
    // 地址1
    @ViewInject(R.id.device_segment_addr1)
    TextView                       mAddr1;
    // 地址2
    @ViewInject(R.id.device_segment_addr2)
    TextView                       mAddr2;
    @ViewInject(R.id.device_segment_date1)
    TextView                       mDate1;
    @ViewInject(R.id.device_segment_date2)
    TextView                       mDate2;
    /**
     * Milliseconds taken off the 1000 ms playback step. The speed label cycles it 0 → 150 → 300 →
     * 0, giving steps of 1000, 850 and 700 ms.
     */
    int                            mSpeed         = 0;
    @ViewInject(R.id.device_show_or_hide_track)
    TextView                       mShowOrhideTrack;
    @ViewInject(R.id.device_track_share_foot_arrow_down)
    CheckBox                mArrow;
    @ViewInject(R.id.main_home_foot_orbit)
    UIButton                btReplay;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView                mAllDistance;
    @ViewInject(R.id.playback_sb)
    SeekBar                 mTrackBar;
    @ViewInject(R.id.control_view)
    MapControlView          mMapControlView;
    @ViewInject(R.id.divice_trace_bg)
    View                    deviceTraceMapBg;
    /**
     * Track length in metres, summed in refreshBottomData from the raw track coordinates.
     */
    private double          mDistance;
    /**
     * Mirrors the play checkbox. A pending mPlaynum step stops rescheduling itself once this turns
     * false.
     */
    private boolean                mIsplay;
    /**
     * True between onPause and onResume; onEventMainThread drops responses while it is set.
     */
    private boolean                isPuse;
    /**
     * The full track line, created on first show and afterwards only toggled visible or hidden.
     * Set to null in ChangeTime because mMap.clear removes it.
     */
    private MyPolyline             mLineOverlay;
    /**
     * The travelled part of the track during playback, grown by update and removed when playback
     * restarts from the beginning.
     */
    private MyPolyline             mLineOverlay2;
    /**
     * Start and end of the navigation request from an info window; MyJumpToNavigatorListener reads
     * them after route planning.
     */
    private MyLatLng               mStartLatlng;
    private MyLatLng               mEndLatlng;
    private Map                    mMap;
    private View                   mMapView;
    private TextView               tv_deviceName;
    private TextView               tv_changeTmie;
    private TextView               tv_PointType;
    /**
     * Set in onDestroyView so a running getDistance loop returns early instead of touching a
     * destroyed map.
     */
    private boolean                isDestory      = false;
    /**
     * True while newly drawn data has not been fitted to the screen. The first mGetDistance fits
     * all points and clears it, so later distance messages leave the camera alone.
     */
    private boolean                isFirst        = true;
    /**
     * 两点的距离
     */
    private static final double    DISTANCE       = 0.0001;
    @ViewInject(R.id.map_and_panorama)
    View                           mBgView;
    private DevicePointActivity    mActivity;
    /**
     * Stop points from the GetStopFlag response. mDealMap draws them only if they are already
     * stored when it runs.
     */
    private List<Track>          mStopTracks    = new ArrayList<Track>();
    private String mImei         = "";
    private String mDeviceName     = "";
    /**
     * Set in onMapReady. drawTracks schedules drawing only when it is true; otherwise onMapReady
     * schedules it using MAX.
     */
    private boolean                mIsMapInit;
    private String mIcon;
    /**
     * Label of the selected position type. setTracks changes it only when the label matches one of
     * its four localized strings; otherwise the old value stays.
     */
    private String mPosType       = "GPS";
    /**
     * Lower end of the seek bar. Progress values are 1-based point positions, so 0 means nothing
     * has been played yet.
     */
    private final int              MIN            = 0;
    /**
     * Seek bar maximum, equal to the mPoints count once drawTracks runs. It stays 0 until then,
     * which onMapReady uses to tell whether points exist.
     */
    private int                    MAX            = 0;
    /**
     * Forces the next playback step to recompute mPlus from mSpeed, so a speed change takes effect
     * one step later.
     */
    private boolean                isSpeedChange  = true;
    /**
     * Request code for the position-type picker; onActivityResult acts only on this code.
     */
    private final int              REQUESTCODE_2  = 0X208;
    /**
     * Base playback step and the delay between loading points and drawing them (mDealMap).
     */
    private final int              mTime          = 1000;
    /**
     * Current delay between playback steps, equal to mTime - mSpeed. For example, mSpeed 150 gives
     * 850 ms.
     */
    int                            mPlus          = mTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.device_trace_fragment, container, false);
        // These three views are found by hand; the @ViewInject fields are bound by the base
        // fragment.
        tv_deviceName = (TextView) view.findViewById(R.id.trace_device_name);
        tv_changeTmie = (TextView) view.findViewById(R.id.trace_change_time);
        tv_PointType = (TextView) view.findViewById(R.id.trace_select_point);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The fragment must be hosted by DevicePointActivity: later steps use mActivity without
        // checking it.
        if (activity instanceof DevicePointActivity) {
            this.mActivity = (DevicePointActivity) activity;
        }
    }

    @Override
    public void initNavigationBar() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registration is needed for onEventMainThread to receive track and stop-point responses;
        // onDestroy undoes it.
        EventBus.getDefault().register(this);
        // 初始化地图
        mMap = new Map();
        mMapView = mMap.getMap(mActivity, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mBgView.setPadding(0, 0, 0, 0);
        // A static registration, so the activity can push a new device name through ChangeDevice.
        DevicePointActivity.setChangeDeviceCallBack(this);
        tv_deviceName.setText(mActivity.mDeviceName);
        tv_changeTmie.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.showDataCheck();
            }
        });
        // Opens the bottom picker with the activity's menu list. The chosen index comes back in
        // onActivityResult under REQUESTCODE_2.
        tv_PointType.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(mActivity, ActivityDialogInBottom.class);
                i.putStringArrayListExtra("menulist", DevicePointActivity.meunList);
                startActivityForResult(i, REQUESTCODE_2);
            }
        });
        // Order matters: device data is copied before initView sets labels and listeners.
        // mGetDatas is queued last, so the first load runs only after this method returns and all
        // views are wired.
        getIntentDatas();
        initDatas();
        initView();
        mActivity.setIMapViewControlCallBack(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        mHandler.sendEmptyMessage(mGetDatas);
    }

    /**
     * Each click is matched by resource id. Ids with no case here fall through and do nothing.
     */
    @OnClick({2131297159, 2131296389, 2131296670, 2131296651, 2131297001})
    public void onClick(View view) {
        switch (view.getId()) {
        // 航迹重播
        case R.id.main_home_foot_orbit:
            // Replay needs at least two points. setChecked may already queue a step through the
            // checkbox listener, so removeMessages clears it and exactly one step chain is started
            // from progress 0.
            int count1 = mPoints.size();
            if (count1 > 1) {
                mIsplay = true;
                mPlay.setChecked(mIsplay);
                mTrackBar.setProgress(0);
                mHandler.removeMessages(mPlaynum);
                sendMessage(mHandler, mPlaynum);
            }
            break;
        // 轨迹线显示与隐藏
        case R.id.device_show_or_hide_track:
            // Flips the full track line. Before the line exists, no button press does anything.
            if (mLineOverlay != null) {
                showTraceLine(mLineOverlay.isVisible() ? false : true);
            }
            break;
        // 折叠布局的箭头
        case R.id.device_track_share_foot_arrow_down:
            if (mBottomPanel.isPanelShowing()) {
                mBottomPanel.hidePanel();
            } else {
                mBottomPanel.displayPanel();
            }
            break;
        // Each press moves to the next speed; isSpeedChange makes the new delay apply from the
        // next step.
        case R.id.progress_tv:
            isSpeedChange = true;
            switch (mSpeed) {
            case 0:
                mSpeed = 150;
                mSpeedLevl.setText("COMMON_MIDDLE");
                break;
            case 150:
                mSpeed = 300;
                mSpeedLevl.setText("COMMON_FAST");
                break;
            case 300:
                mSpeed = 0;
                mSpeedLevl.setText("COMMON_SLOW");
                break;
            }
            break;
        }
    }

    /**
     * Builds mDatas, the list of installed navigation apps with ids 1 to 4. The first entry also
     * requires Constant.MAP_TYPE to equal "google", ignoring case.
     */
    private void getIntentDatas() {
        if (Constant.MAP_TYPE.equalsIgnoreCase("google") && isAvilible(getContext(), "com.google.android.apps.maps")) {
            MapAppBean app = new MapAppBean();
            app.name = "google地图";
            app.drawable = R.drawable.navigation_google_map_icon;
            app.id = 3;
            mDatas.add(app);
        }
        if (isAvilible(getContext(), "com.baidu.BaiduMap")) {
            MapAppBean app = new MapAppBean();
            app.name = "百度地图";
            app.drawable = R.drawable.baidu_map_icon;
            app.id = 1;
            mDatas.add(app);
        }
        if (isAvilible(getContext(), "com.autonavi.minimap")) {
            MapAppBean app = new MapAppBean();
            app.name = "NAVAGATION_GAODE_MAP";
            app.drawable = R.drawable.gaode_map_icon;
            app.id = 2;
            mDatas.add(app);
        }
        if (isAvilible(getContext(), "com.tencent.map")) {
            MapAppBean app = new MapAppBean();
            app.name = "NAVAGATION_TENXUN_MAP";
            app.drawable = R.drawable.tencent_map_icon;
            app.id = 4;
            mDatas.add(app);
        }
    }

    /**
     * Gathers every installed package name and tests membership. A null list gives false. Each
     * call queries the package manager again, so getIntentDatas makes up to four full scans.
     */
    private boolean isAvilible(Context context, String packageName) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        List<String> packageNames = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packageName);// 判断packageNames中是否有目标程序的包名，有TRUE，没有FALSE
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * 初始化数据
     */
    private void initDatas() {
        mIcon = mActivity.mIcon;
        mImei = mActivity.mImei;
        mDeviceName = mActivity.mDeviceName;
    }

    /**
     * Playback controls start disabled; they are enabled in setTracks and mDealMap once more than
     * one track is loaded.
     */
    private void initView() {
        tv_changeTmie.setText("[点击修改时间]");
        mSpeedLevl.setText("慢");
        tv_PointType.setText("GPS");
        textDistance.setText("总里程");
        textSpeed.setText("时速");
        mShowOrhideTrack.setText("显示轨迹");
        textDate.setText("日期");
        btReplay.setText("重播");
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mActivity.setChangeTimeCallBack(this);
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        mTrackBar.setEnabled(false);
        mTrackBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPlay.setEnabled(false);
        // Checking starts playback and unchecking cancels the pending step. The same listener runs
        // when code calls setChecked.
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsplay = isChecked;
                if (isChecked) {
                    // When starting from the beginning, the full line is hidden and the old
                    // travelled line removed, so the replay draws a fresh partial line.
                    if (mTrackBar.getProgress() == MIN) {
                        showTraceLine(false);
                        if (mLineOverlay2 != null) {
                            mLineOverlay2.remove();
                            mLineOverlay2 = null;
                        }
                    }
                    // With no points nothing is queued, although mIsplay remains true.
                    if (mPoints == null || mPoints.size() == 0) {
                        return;
                    }
                    // A replay from the start jumps to the first point, two levels below the
                    // maximum zoom.
                    if (mTrackBar.getProgress() == MIN) {
                        // 播放默认第一个点
                        MyLatLng pStartLatLng = mPoints.get(0);
                        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(pStartLatLng, mMap.getMaxZoomLevel() - 2));
                    }
                    // Pressing play after the end rewinds to MIN so the next step starts again at
                    // point 1.
                    if (mTrackBar.getProgress() == MAX) {
                        mTrackBar.setProgress(MIN);
                    }
                    sendMessage(mHandler, mPlaynum);
                } else {
                    // Removing the queued step stops the chain; it can resume from the current
                    // progress.
                    mHandler.removeMessages(mPlaynum);
                }
            }
        });
    }

    // ***********************设置图标和更新用************************
    public void update(int progress, int pAngle) {
        // progress is 1-based: progress 3 shows mPoints[2], and the travelled line is subList(0,
        // 3), three points. The first call creates the car marker; later calls move and rotate it
        // and grow mLineOverlay2, which needs at least two points.
        MyLatLng vLatLng = mPoints.get(progress - 1);
        if (mMarkerCar == null) {
            initMarkCar(vLatLng);
        } else {
            // 更新覆盖物位置
            mMarkerCar.setPosition(vLatLng);
            // Centring the anchor makes the marker sit on the point and rotate about its middle.
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
            mMarkerCar.setRotation(pAngle);
            // subList is a view of mPoints, so the polyline receives the first progress points.
            List<MyLatLng> vPointsLine = mPoints.subList(0, progress);
            if (vPointsLine != null && vPointsLine.size() > 1) {
                if (mLineOverlay2 == null) {
                    MyPolylineOptions vOoPolyline = new MyPolylineOptions().width(8)//
                            .color(mTrackColor)//
                            .addAll(vPointsLine);
                    mLineOverlay2 = mMap.addPolyline(vOoPolyline);
                } else {
                    mLineOverlay2.setPoints(vPointsLine);
                }
            }
        }
        //判断点是不是在屏幕内
        if(mMap.getProjection().mProjection != null) {
            // The camera pans only when the current point has left the visible map, so it does not
            // jump on every step.
            Point vPoint = mMap.getProjection().toScreenLocation(vLatLng);
            if (isOutScreen(vPoint)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(vLatLng));
            }
        }
    }

    /**
     * Current car icon. It is rebuilt from the marker view once the remote image arrives.
     */
    private MyBitmapDescriptor mCar;

    /**
     * The icon URL is ICON_HOST + "new_" + the icon name (or "other" when empty) + "_online" + a
     * size suffix. With icon "car" on a 1080-pixel-wide screen it ends "new_car_online_3.png";
     * widths of 720 or less get "_2.png". The marker is added at once with the empty layout and
     * updated when loading completes.
     */
    private void initMarkCar(MyLatLng vLatLng) {
        // 拼接图标地址
        StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST)//
                .append("new_")//
                .append(TextUtils.isEmpty(mIcon)?"other": mIcon)//
                .append("_online");
        // The width is compared strictly, so exactly 720 still takes the smaller "_2" image.
        if (GlobalData.mScreenWidth > 720) {
            vUrl.append("_3.png");
        } else {
            vUrl.append("_2.png");
        }
        // 创建覆盖物
        View vView = ((LayoutInflater)
                getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE))//
                .inflate(R.layout.view_track_marker, null);
        final ImageView vImg = (ImageView) vView.findViewById(R.id.view_track_img);
        // The descriptor is built from the inflated layout before the image is loaded.
        mCar = new MyBitmapDescriptor(vView);
        // 添加覆盖物到地图上
        MyMarkerOptions ooAStart = new MyMarkerOptions().position(vLatLng).icon(mCar);
        mMarkerCar = mMap.addMarker(ooAStart);
        mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);
        // Loading runs in the background; start, failure and cancel are ignored, so on failure the
        // marker keeps the empty layout.
        mActivity.mImageHelper.loadImage(vUrl.toString(), vImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                vImg.setImageBitmap(bitmap);
                mMarkerHeight = bitmap.getHeight();
                // The image is already in the layout, but the marker only changes when a new
                // descriptor is built from the view and set. The bitmap height also becomes the
                // info-window offset.
                mCar = new MyBitmapDescriptor(vView);
                mMarkerCar.setIcon(mCar);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * 点是否在地图窗口外
     *
     * @param pPoint Point
     * @return boolean
     */
    private boolean isOutScreen(Point pPoint) {
        // A point exactly on the edge (x equal to the width, for example) still counts as inside.
        View vView = mMap.mMapView; // 地图窗口
        if (pPoint.x < 0 || pPoint.y < 0 //
                || pPoint.x > vView.getWidth()//
                || pPoint.y > vView.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 地图加载成功
     */
    @Override
    public void onMapReady() {
        // Zoom buttons are hidden and zoom is handed to the custom control view, but only when the
        // map object exists.
        if (!mMap.isNull()) {
            // 去掉自带放大缩小
            mMap.hideZoomControls();
            // 设置控制空间
            mMapControlView.setMap(mMap);
        }
        // The placeholder background is swapped for the map only after tiles load, and hideMapView
        // can reverse this.
        mMap.setOnMapLoadedCallback(new OnMapLoadedCallback() {
            @Override
            public void onMapLoaded() {
                mBottomPanel.showPanelTitle();
                mMapView.setVisibility(View.VISIBLE);
                deviceTraceMapBg.setVisibility(View.GONE);
            }
        });
        // 默认显示位置
        mMap.location(GlobalData.getLatLng());
        // 已有轨迹数据时绘制
        if (MAX != 0) {
            // Tracks loaded before the map was ready were not scheduled by drawTracks, so drawing
            // is scheduled here. Because the message is delayed, the marker icons created below
            // exist before mDealMap runs.
            mTrackBar.setProgress(MIN);
            mHandler.sendEmptyMessageDelayed(mDealMap, mTime);
        }
        // From here on drawTracks schedules its own drawing.
        mIsMapInit = true;
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
        mStop = new MyBitmapDescriptor(R.drawable.device_marker_stop);
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
        BitmapDrawable vBitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.device_marker_stop);
        // Default info-window offset is the stop icon's height, until a loaded car image replaces
        // it.
        mMarkerHeight = vBitmapDrawable.getBitmap().getHeight();
        //显示停留点信息地址
        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                showInfoWindow(pMarker);
                // Returning false leaves the map's default click handling in place after the
                // custom window is shown.
                return false;
            }
        });
    }

    // 标记图标的高度
    private int mMarkerHeight;

    /**
     * The window's content depends on the marker's extra bundle. With no bundle, or a stop point
     * missing its start, end or duration, an empty window is shown. Stop points show start, end
     * and duration; start and end markers show only their time.
     */
    private void showInfoWindow(MyMarker pMarker) {
        View vWindowView = getLayout(R.layout.common_info_window2);
        TextView title = (TextView) vWindowView.findViewById(R.id.common_gt_tv);
        ImageView traceNavIv = (ImageView) vWindowView.findViewById(R.id.trace_nav_icon);
        TextView startTime = (TextView) vWindowView.findViewById(R.id.start_time);
        TextView endTime = (TextView) vWindowView.findViewById(R.id.end_time);
        TextView saveTime = (TextView) vWindowView.findViewById(R.id.save_time);
        TextView stopAddress = (TextView) vWindowView.findViewById(R.id.stop_address);
        String vStart, vEnd = null, time = null;
        String timeText;
        double vLat, vLng;
        Bundle vInfo = pMarker.getExtraInfo();
        if (vInfo == null) {
            mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
        } else {
            vLat = vInfo.getDouble("lat");
            vLng = vInfo.getDouble("lng");
            boolean vIsStopPoint = vInfo.getBoolean("isStopPoint");
            if (vIsStopPoint) {
                vStart = vInfo.getString("start");
                vEnd = vInfo.getString("end");
                String vDur = vInfo.getString("dur");
                if (vStart == null || vEnd == null || vDur == null) {
                    mMap.showWindowInfo(pMarker.mMyLatLng, null, 0);
                    return;
                }
                timeText = "开始";
                // dur is a whole number of seconds in text form; Integer.parseInt throws
                // NumberFormatException on anything else.
                time = Functions.secToTime(Integer.parseInt(vDur), getActivity());
                endTime.setVisibility(View.VISIBLE);
                saveTime.setVisibility(View.VISIBLE);
            } else {
                timeText = "时间";
                vStart = vInfo.getString("gpsTime");
                endTime.setVisibility(View.GONE);
                saveTime.setVisibility(View.GONE);
            }
            stopAddress.setText("地址:");
            // The title falls back to the IMEI when the device name is null or empty.
            title.setText(mActivity.mDeviceName == null || mActivity.mDeviceName.isEmpty()?mActivity.mImei : mActivity.mDeviceName);
            startTime.setText(timeText + "：" + vStart);
            endTime.setText("结束：" + vEnd);
            saveTime.setText("时长：" + time);
            traceNavIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The start is the phone's global position. The end is the marker position
                    // converted back from map coordinates to GPS.
                    mStartLatlng = GlobalData.getLatLng();
                    mEndLatlng = pMarker.mMyLatLng.convertBaiduToGPS(pMarker.mMyLatLng);
                    // The navigation engine is started on every tap. Route planning below runs
                    // only if the engine reports it is ready, the network is reachable and both
                    // ends are known.
                    mMap.initNavigation(getActivity(), new MyNaviInitListener(), new MyJumpToNavigatorListener());
                    if (!OkHttp3Utils.isNetworkReachable(getActivity())) {
                        showToast("无网络连接");
                    } else {
                        if (mStartLatlng != null && mEndLatlng != null && mMap.isNaviInited()) {
                            mActivity.showProgressDialog("正在为您打开导航");
                            // Success is reported through MyJumpToNavigatorListener, which closes
                            // this progress dialog.
                            mMap.routeplanToNavi(getActivity(), mStartLatlng, mEndLatlng);
                        }
                    }
                }
            });

            // The bundle holds raw track coordinates, so they are converted before the address
            // lookup, the same way the plotted points are.
            MyLatLng tempLatLng = new MyLatLng(vLat, vLng);
            Map.getAddress(getActivity(), tempLatLng.gpsConversion(tempLatLng), new OnGetAddressCallback() {
                @Override
                public void onGetAddress(final String pAddress) {
                    // The result is posted to mHandler so the TextView is changed on the main
                    // thread; an empty address shows a fallback text.
                    mHandler.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // 这里在地址为空的时候显示未获取到地址就行
                                    String address = "地址:" + (TextUtils.isEmpty(pAddress) ? "未获取到地址信息" : pAddress);
                                    stopAddress.setText(address);
                                }
                            }
                    );
                }
            });
            // The negative marker height raises the window above the icon instead of over it.
            mMap.showWindowInfo(pMarker.mMyLatLng, vWindowView, -mMarkerHeight);
            pMarker.showInfoWindow();
            MapUtil.moveMapWindowCenter(mMap, pMarker.mMyLatLng, vWindowView, mMarkerHeight);
        }
    }

    /**
     * 事件总线回调方法
     *
     * @param pEventBusModel model
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        // 是否暂停了且地图是否销毁
        if (isPuse || mMap.getMainMap() == null) {
            // Closes any waiting dialog even when the response is dropped, so the dialog does not
            // stay open while paused.
            closeProgressDialog();
            return;
        }
        // Code 0 with records hands the list to the activity, selects the current type, fills the
        // panel, draws, and then requests stop points. Code 0 without records clears the map and
        // panel and resets the overlay references.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
            // 请求轨迹成功
            closeProgressDialog();
            if (pEventBusModel.getCode() == 0) {
                PackageModel<List<Track>> vPackageModel = pEventBusModel.getData();
                if (!vPackageModel.isNullRecord && vPackageModel.getData().size() > 0) {
                    List<Track> vList = vPackageModel.getData();
                    // 在获取到轨迹的情况下才执行
                    mActivity.setDatas(vList);
                    setTracks(mPosType);
                    refreshBottomData();
                    drawTracks();
                    // 控制条可用
                    mTrackBar.setEnabled(mTracks.size() > 1);
                    //设置停车点
                    mActivity.getStopPosition();
                } else {
                    // 服务器返回内容为空
                    mBgView.setPadding(0, 0, 0, 0);
                    // mMap.clear removes every overlay, which is why the car and line references
                    // are set to null next.
                    mMap.clear();
                    cleanBottomView();
                    mMarkerCar = null;
                    mLineOverlay = null;
                    ToastUtil.showToast(getActivity(), "没有找到该时间段轨迹！");
                }
            } else if (pEventBusModel.getCode() != 0) {
                ToastUtil.showToast(getActivity(), RetCode.getCodeMsg(mActivity, pEventBusModel.getCode()));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
            // 请求轨迹失败
            closeProgressDialog();
            ToastUtil.showToast(getActivity(), "连接服务器失败,请检查您的网络。");
        }
        // Stop points are only stored here; they are drawn by the next mDealMap. A response
        // without records keeps the previous list.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetStopFlag"))) {
            PackageModel<List<Track>> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0 &&//
                    !vPackageModel.isNullRecord &&//
                    vPackageModel.getData().size() > 0) {
                List<Track> vTracks = vPackageModel.getData();
                if (vTracks != null && vTracks.size() > 0) {
                    mStopTracks.clear();
                    mStopTracks.addAll(vTracks);
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetStopFlag"))) {

        }
    }

    /**
     * Empties every panel field that refreshBottomData fills.
     */
    private void cleanBottomView() {
        mAllDistance.setText("");
        mDeviceSpeed.setText("");
        mShowDate.setText("");
        mAddr1.setText("");
        mAddr2.setText("");
        mDate1.setText("");
        mDate2.setText("");
    }

    /**
     * 停留点marker
     */
    private void drawStopPosition(List<Track> pTracks) {
        // Each stop marker carries a bundle with isStopPoint true, so showInfoWindow shows its
        // start, end and duration.
        for (Track vTrack : pTracks) {
            // Points with a zero latitude or longitude are skipped. Unlike track points, these
            // coordinates are not converted with gpsConversion before plotting.
            if (vTrack.lat != 0 && vTrack.lng != 0) {
                MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
                // 添加覆盖物到地图上
                MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLng).icon(mStop);
                MyMarker vMarker = mMap.addMarker(ooA);
                Bundle vBundle = new Bundle();
                vBundle.putString("start", vTrack.startTime);
                vBundle.putString("end", vTrack.endTime);
                vBundle.putString("dur", vTrack.durSecond);
                vBundle.putDouble("lat", vTrack.lat);
                vBundle.putDouble("lng", vTrack.lng);
                vBundle.putBoolean("isStopPoint", true);
                vMarker.setExtraInfo(vBundle);
                // mMarkers keeps the stop markers; mMap.clear removes them from the map.
                mMarkers.add(vMarker);
            }
        }
    }

    /**
     * 连接点
     */
    private void drawTracks() {
        // Marks the new data as not yet fitted to the screen, so the next mGetDistance zooms to
        // show all of it.
        isFirst = true;
        // Posted so the conversion runs after the current callback on the main thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Points are appended; mPoints and mPointsLine are emptied only in ChangeTime.
                // Each point is tagged with its mTracks index so the seek bar can find its Track.
                int vSize = mTracks.size();
                Track vTrack;
                for (int i = 0; i < vSize; i++) {
                    vTrack = mTracks.get(i);
                    MyLatLng start = new MyLatLng(vTrack.lat, vTrack.lng);
                    start = start.gpsConversion(start);
                    mPoints.add(start.setTrackIndex(i));
                    mPointsLine.add(start);
                }
                // 获取size
                MAX = mPoints.size();
                // MAX has just been set to the point count, so an empty result leaves the seek bar
                // with a maximum of 0.
                if (mPoints.size() < 1) {
                    // 服务器返回内容为空
                    ToastUtil.showToast(getActivity(), "暂无数据");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mAllDistance.setText("");
                        }
                    });
                } else {
                    // Without a ready map nothing is scheduled; onMapReady does it instead.
                    // Otherwise the distance runs now and drawing follows after mTime.
                    if (mIsMapInit) {
                        // 发送消息画线
                        mTrackBar.setProgress(MIN);
                        mHandler.sendEmptyMessageDelayed(mDealMap, mTime);
                        mHandler.sendEmptyMessage(mGetDistance);
                    }
                }
            }
        });
    }
    /**
     * 刷新底部路书数据
     */
    public void refreshBottomData() {
        // Sums the segments between consecutive raw coordinates. For example, segments of 1200 m
        // and 800 m give 2000 m, shown as "2.00 km". getDistance later overwrites this text using
        // converted points.
        if (mTracks.size() > 0) {
            mDistance = 0;
            for (int i = 1; i < mTracks.size(); i++) {
                mDistance += mMap.getDistance(new MyLatLng(mTracks.get(i - 1).lat, mTracks.get(i - 1).lng).mLatLng, new MyLatLng(mTracks.get(i).lat, mTracks.get(i).lng).mLatLng);
            }
            mAllDistance.setText(String.format("%.2f\u00a0km", mDistance / 1000));
            mAddr1.setText(mTracks.get(0).addr);
            mAddr2.setText(mTracks.get(mTracks.size() - 1).addr);
            mDate1.setText(mTracks.get(0).gpsTime);
            mDate2.setText(mTracks.get(mTracks.size() - 1).gpsTime);
            mDeviceSpeed.setVisibility(View.GONE);
            mShowDate.setText(mTracks.get(0).gpsTime);
            mBottomPanel.showPanelTitle();
            // When the server gave no start address, it is looked up from the converted
            // coordinate; an empty result shows a fallback text.
            if (mTracks.get(0).addr.isEmpty()) {
                MyLatLng startLatLng = new MyLatLng(mTracks.get(0).lat, mTracks.get(0).lng);
                //先矫正坐标，再去获取地址
                MyLatLng rectifyStartLatLng = startLatLng.gpsConversion(startLatLng);
                Map.getAddress(mActivity, rectifyStartLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        pAddress = TextUtils.isEmpty(pAddress) ? "未获取到位置信息" : pAddress;
                        mAddr1.setText(pAddress);
                    }
                });
            }
            // The same lookup for the last track. With a single track, both lookups use the same
            // point.
            if (mTracks.get(mTracks.size() - 1).addr.isEmpty()) {
                MyLatLng endLatLng = new MyLatLng(mTracks.get(mTracks.size() - 1).lat, mTracks.get(mTracks.size() - 1).lng);
                //先矫正坐标，再去获取地址
                MyLatLng rectifyEndLatLng = endLatLng.gpsConversion(endLatLng);
                Map.getAddress(mActivity, rectifyEndLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        pAddress = TextUtils.isEmpty(pAddress) ? "未获取到位置信息" : pAddress;
                        mAddr2.setText(pAddress);
                    }
                });
            }
        } else {
            // 该时间段没有轨迹
            ToastUtil.showToast(getActivity(), "没有找到该时间段轨迹!");
            mDeviceSpeed.setText("");
            mShowDate.setText("");
        }
    }

    /**
     * 显示或隐藏轨迹线
     */
    private void showTraceLine(boolean pBoolean) {
        // The full line is built only on first show and needs at least two points; later calls
        // only change visibility.
        if (pBoolean) {
            if (mLineOverlay == null) {
                if (mPointsLine == null || mPointsLine.size() < 2) {
                    return;
                }
                MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8)//
                        .color(mTrackColor) //
                        .addAll(mPointsLine);
                mLineOverlay = mMap.addPolyline(ooPolyline);
            } else {
                mLineOverlay.setVisible(true);
            }
            mShowOrhideTrack.setText("隐藏轨迹");
        } else {
            if (mLineOverlay != null) {
                mLineOverlay.setVisible(false);
            }
            // The hidden state reads its label from mLanguageUtil, while the shown state uses a
            // fixed text.
            mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
        }
    }

    /**
     * isPuse is set before the map pauses, so responses arriving meanwhile are dropped.
     */
    @Override
    public void onPause() {
        isPuse = true;
        mMap.onPause();
        super.onPause();
    }

    /**
     * The map resumes before isPuse clears, so events are accepted only once the map runs again.
     */
    @Override
    public void onResume() {
        mMap.onResume();
        isPuse = false;
        super.onResume();
    }

    /**
     * Pending drawing, playback and distance messages are removed so none runs against destroyed
     * views.
     */
    @Override
    public void onDestroyView() {
        isDestory = true;
        mHandler.removeMessages(mPlaynum);
        mHandler.removeMessages(mDealMap);
        mHandler.removeMessages(mGetDistance);
        // Unchecking runs the checkbox listener, which also clears mIsplay.
        mPlay.setChecked(false);
        if (mMap != null && mMap.getMainMap() != null) {
            mMap.clear();
            mMap.onDestroy();
        }
        super.onDestroyView();
    }

    /**
     * Undoes the registration made in onActivityCreated.
     */
    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShow) {
        mArrow.setChecked(isPanelShow);
    }

    /**
     * Only true resets anything. Tracks, points and overlays are dropped so the next setTracks and
     * drawTracks start empty. MAX is left alone until drawTracks sets it again.
     */
    @Override
    public void ChangeTime(boolean enable) {
        if (enable) {
            isFirst = true;
            mPlay.setChecked(false);
            mTracks.clear();
            if (mMap != null && mMap.getMainMap() != null) {
                mMap.clear();
            }
            // The map was just cleared, so the old polylines and car marker are gone and their
            // references are reset, letting the next draw create new ones.
            if (mLineOverlay != null) {
                mLineOverlay = null;
            }
            mLineOverlay2 = null;
            if (mPointsLine != null && mPointsLine.size() > 0) {
                mPointsLine.clear();
            }
            if (mPoints != null && mPoints.size() > 0) {
                mPoints.clear();
            }
            mMarkerCar = null;
        }
    }

    /**
     * Swaps the map for the placeholder background; the map's loaded callback shows it again.
     */
    @Override
    public void hideMapView() {
        mMapView.setVisibility(View.GONE);
        deviceTraceMapBg.setVisibility(View.VISIBLE);

    }

    /**
     * Called through the static registration made in onActivityCreated.
     */
    @Override
    public void ChangeDevice(String name) {
        tv_deviceName.setText(name);
    }

    /**
     * After route planning succeeds, opens the navigation screen with the IMEI, the destination,
     * an empty map-app list and the start location. A failed plan closes the window and the dialog
     * and shows a toast.
     */
    class MyJumpToNavigatorListener implements OnJumpToNavigatorListener {
        @Override
        public void onJumpToNavigator() {
            mActivity.closeProgressDialog();
            mMap.hideInfoWindow();
            Intent intent = new Intent(getActivity(), BaiduNavigationActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("imei", mImei);
            bundle.putDouble("lat", mEndLatlng.latitude);
            bundle.putDouble("lng", mEndLatlng.longitude);
            bundle.putSerializable("map_type_list", new ArrayList<MapAppBean>());
            bundle.putParcelable("start_location", mStartLatlng.mLatLng);
            intent.putExtras(bundle);
            startActivity(intent);
        }

        @Override
        public void onRoutePlanFailed() {
            LogUtil.e("lun", "算路失败");
            mMap.hideInfoWindow();
            mActivity.closeProgressDialog();
            showToast(mLanguageUtil.getString("算路失败"));
        }
    }

    /**
     * Callbacks from starting the navigation engine. Only initSuccess changes anything; the others
     * log or do nothing.
     */
    class MyNaviInitListener implements OnMyNaviInitListener {

        @Override
        public void onAuthResult(int status, String msg) {

        }

        @Override
        public void initSuccess() {
            mMap.initSetting("11752519");
        }

        @Override
        public void initStart() {
            LogUtil.e("lun", "百度导航引擎初始化开始");
        }

        @Override
        public void initFailed() {
            LogUtil.e("lun", "百度导航引擎初始化失败");
        }
    }

    /**
     * Pads the control view so its buttons stay above the panel title.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int titleHeight) {

        // Example: a 900 px container with 700 px of buttons and a 250 px title leaves 650 px,
        // less than 700, so the bottom padding becomes the 200 px free space. With a 150 px title,
        // 750 px is enough and the padding is 150 px.
        int containerHeight = mMapControlView.getMeasuredHeight();
        int realHeight = mMapControlView.getChildViewTotalHeight();
        int showHeight = containerHeight - realHeight;
        if (containerHeight - titleHeight < realHeight) {
            mMapControlView.setPadding(mMapControlView.DEFAULTPADDING, 6, mMapControlView.DEFAULTPADDING, showHeight);
        } else {
            mMapControlView.setPadding(mMapControlView.DEFAULTPADDING, 6, mMapControlView.DEFAULTPADDING, titleHeight);
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {
    }

    /**
     * The picker must return the "dialogPosition" extra: the default of -1 would fail the list
     * lookup.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUESTCODE_2 && resultCode == Activity.RESULT_OK) {
            String vItem = mActivity.meunList.get(data.getIntExtra("dialogPosition", -1));
            // The old tracks and overlays are reset before the chosen type is loaded and drawn
            // again.
            ChangeTime(true);
            setTracks(vItem);
            refreshBottomData();
            drawTracks();
        }
    }

    /**
     * Matches the label against the four localized labels. "all" clears mTracks first; the other
     * types append to it, relying on ChangeTime having emptied it. An unknown label leaves mTracks
     * and mPosType unchanged.
     */
    private void setTracks(String type) {
        if (type.equals(LanguageUtil.getInstance().getString("all"))) {
            mPosType = type;
            if (mTracks != null) {
                mTracks.clear();
            }
            mTracks.addAll(mActivity.mTracks);
        } else if (type.equals(LanguageUtil.getInstance().getString("main_device_locate_gps"))) {
            mPosType = type;
            // The GPS, WiFi and LBS lists are taken from the activity, which sorts tracks by type.
            mTracks.addAll(mActivity.mGpsTracks);
        } else if (type.equals(LanguageUtil.getInstance().getString("main_device_locate_wifi"))) {
            mPosType = type;
            mTracks.addAll(mActivity.mWifiTracks);
        } else if (type.equals(LanguageUtil.getInstance().getString("main_device_locate_lbs"))) {
            mPosType = type;
            mTracks.addAll(mActivity.mLbsTracks);
        }
        tv_PointType.setText(mPosType);
        // More than one track is needed to play. Otherwise playback stops and the seek bar is
        // reset and locked.
        if (mTracks != null && mTracks.size() > 1) {
            mTrackBar.setEnabled(true);
        } else {
            mPlay.setChecked(false);
            mPlay.setEnabled(false);
            mTrackBar.setProgress(0);
            mTrackBar.setEnabled(false);
        }
    }

    /**
     * mTracks is the displayed subset, in playback order.
     */
    private List<Track>         mTracks        = new ArrayList<Track>();
    /**
     * Converted points tagged with their track index; the seek bar and the travelled line use
     * them.
     */
    private List<MyLatLng>      mPoints        = new ArrayList<MyLatLng>();
    /**
     * The same converted coordinates, used for the full line and for getDistance.
     */
    private List<MyLatLng>      mPointsLine    = new ArrayList<MyLatLng>();
    /**
     * Stop-point markers added by drawStopPosition.
     */
    private List<MyMarker>      mMarkers       = new ArrayList<MyMarker>();
    private MyMarker            mMarkerCar;
    private MyMarker            mMarkerStart;
    private MyBitmapDescriptor  mStart;
    private MyMarker            mMarkerEnd;
    private MyBitmapDescriptor  mEnd;
    private MyBitmapDescriptor  mStop;
    private BitmapDescriptor    mDescriptor;
    /**
     * Colour shared by the full and travelled lines, read in initView.
     */
    private int                 mTrackColor;

    /**
     * Runs on the main thread. While the fragment is hidden every message is ignored, including
     * playback steps, which then stop the chain.
     */
    @SuppressLint("HandlerLeak")
    private Handler             mHandler       = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (!isHidden()) {
                switch (msg.what) {
                // Requires at least one point and one track. The map is padded so the route sits
                // above the panel title, then the full line, start and end markers are added;
                // their bundles carry gpsTime, so showInfoWindow shows a single time.
                case mDealMap:
                    // 绘制航迹回放轨迹
                    mTrackBar.setMax(MAX);
                    // Bottom padding is the panel title height minus the play button height.
                    mBgView.setPadding(0, 0, 0, (int)mBottomPanel.getTitleHeight() - mPlay.getHeight());
                    showTraceLine(true);
                    if(mMap.getProjection().mProjection != null){
                        mMap.setCenter(mPoints);
                    }
                    // 添加覆盖物到地图上
                    MyMarkerOptions ooAStart = new MyMarkerOptions().position(mPoints.get(0)).icon(mStart);
                    mMarkerStart = (MyMarker) mMap.addMarker(ooAStart);
                    Bundle vBundle = new Bundle();
                    Track vTrackStart = mTracks.get(0);
                    vBundle.putBoolean("isStopPoint", false);
                    vBundle.putString("gpsTime", vTrackStart.gpsTime);
                    vBundle.putDouble("lat", vTrackStart.lat);
                    vBundle.putDouble("lng", vTrackStart.lng);
                    mMarkerStart.setExtraInfo(vBundle);
                    MyMarkerOptions ooAEnd = new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(mEnd);
                    mMarkerEnd = (MyMarker) mMap.addMarker(ooAEnd);
                    Track vTrackEnd = mTracks.get(mTracks.size() - 1);
                    Bundle vBundle2 = new Bundle();
                    vBundle2.putBoolean("isStopPoint", false);
                    vBundle2.putString("gpsTime", vTrackEnd.gpsTime);
                    vBundle2.putDouble("lat", vTrackEnd.lat);
                    vBundle2.putDouble("lng", vTrackEnd.lng);
                    mMarkerEnd.setExtraInfo(vBundle2);
                    // With several tracks, playback is enabled and stored stop points are drawn.
                    // With a single track, update(1, 0) places the car on that point without
                    // rotation.
                    if (mTracks.size() > 1) {
                        mPlay.setEnabled(true);
                        mTrackBar.setEnabled(true);
                        drawStopPosition(mStopTracks);
                    } else {
                        update(1, 0);// 小车不动
                    }
                    // With two or more points the car starts at the last point, where playback
                    // ends.
                    if (mPoints != null && mPoints.size() >= 2) {
                        initMarkCar(mPoints.get(mPoints.size() - 1));
                    }
                    break;
                // Each step moves the seek bar by one; the seek bar listener does the drawing. At
                // MAX the listener unchecks play, so the step queued right after finds mIsplay
                // false and the chain ends.
                case mPlaynum:
                    if (!mIsplay || isHidden()) {
                        return;
                    }
                    mTrackBar.setProgress(mTrackBar.getProgress() + 1);
                    // The delay is recomputed only after a speed press, so mPlus stays fixed
                    // otherwise. For example, mSpeed 300 gives 700 ms.
                    if (isSpeedChange) {
                        isSpeedChange = false;
                        mPlus = mTime - mSpeed;
                    }
                    sendEmptyMessageDelayed(mPlaynum, mPlus);
                    break;
                // Fits the camera to all points only on the first distance message after new data.
                case mGetDistance:
                    getDistance();
                    if(isFirst&& mPoints != null && mPoints.size() > 0 && mMap !=null){
                        setAllinVisibleRange();
                    }
                    break;
                // Initial load: selects the default type and draws it if any tracks exist.
                case mGetDatas:
                    setTracks(mPosType);
                    if(mTracks != null && mTracks.size() > 0) {
                        mBottomPanel.showPanelTitle();
                        refreshBottomData();
                        drawTracks();
                    }
                    break;

                }

            }
        }

    };

    /*
     * 获取总距离
     *
     */
    private void getDistance() {
        // Sums consecutive converted points; this total replaces the one from refreshBottomData.
        // It returns early without writing the text once the view is destroyed.
        double vDistance = 0;
        for (int i = 0; i < mPointsLine.size(); i++) {
            if(isDestory){
                return;
            }
            if (i > 0) {
                MyLatLng vMylatlng1 = mPointsLine.get(i - 1);
                MyLatLng vMylatlng2 = mPointsLine.get(i);
                vDistance += mMap.getDistance(vMylatlng1.mLatLng, vMylatlng2.mLatLng);
            }
        }
        mAllDistance.setText(String.format("%.2f\u00a0km", vDistance / 1000));
    }

    // 使所有轨迹点在可视范围内
    private void setAllinVisibleRange() {
        // Clearing isFirst happens even when fitting is skipped, so the fit is tried only once per
        // data set.
        if (mPoints.size() > 0 && !mMap.isNull()) {
            MapUtil.setLatLngBounds(mPoints, mMap,true);
        }
        isFirst = false;
    }

    /**
     * Navigation apps found by getIntentDatas.
     */
    ArrayList<MapAppBean> mDatas         = new ArrayList<MapAppBean>();
    /**
     * 进度条滑动监听
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Turns a progress value into the car's position and speed. Progress 0 is held at MIN.
        // Reaching MAX stops playback. Each valid position reads its Track through the point's
        // stored index, shows that track's speed and time, and moves the car.
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if(isHidden()){
                return;
            }
            if (progress <= MIN) {
                seekBar.setProgress(MIN);
            } else {
                if (progress == MAX) {
                    mHandler.removeMessages(mPlaynum);
                    mPlay.setChecked(false);
                }
                if (mPoints.size() > progress - 1 || (mPoints.size() > progress - 1 && mTracks.size() > mPoints.get(progress - 1).getTrackIndex())) {
                    // 速度坐标等
                    Track vTrack = mTracks.get(mPoints.get(progress - 1).getTrackIndex());
                    // At MAX the Track object itself is changed to a speed of "0KM", so the last
                    // point shows 0 from then on.
                    if (progress == MIN || progress == MAX) {
                        vTrack.gpsSpeed = "0KM";
                    }
                    mDeviceSpeed.setVisibility(View.VISIBLE);
                    mDeviceSpeed.setText(vTrack.getSpeed());
                    mShowDate.setText(vTrack.gpsTime);
                    // No rotation is passed, so the car marker keeps its default heading while
                    // moving.
                    update(progress, 0);
                }
            }

        }
    };
}
