/*
 * Shows one tracked device on a map, then keeps polling the server for newer GPS fixes and moves a
 * car marker along them, with an optional street panorama, a sliding detail panel, switching
 * between devices and link sharing. A first GetLocation call with no time range returns the latest
 * position. Its reply, received in onEventMainThread, places the start and car markers through
 * initOverlay and setInitMaker and starts the track poll. Each non-empty track reply is filled in
 * by addPoints and stepped through by moverCar, which asks for the next poll when it finishes. The
 * tracks, point lists, markers and polylines are shared state, and cancelTrack must reset them
 * before another device is shown, as the prev/next buttons and onActivityResult do.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.MoveSpeed;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.ShareHelper;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyLocation;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

@ContentView(R.layout.device_track_activity)
public class DeviceTrackActivity extends BaseActivity implements OnMapReadyCallback, View.OnClickListener, OnGetAddressCallback, OnPanoramaReadyCallback, SlideBottomPanel.OnSilideBottomPanelListener, ShareHelper.SharePlatformActionListener, SlideBottomPanel.OnSlideBottomPanelTitleListiner, ShareHelper.ShareConfirmListener,CompoundButton.OnCheckedChangeListener {

    private Map mMap;
    private View mMapView;
    /**
     * Message codes for mHandler. ADDRESS_NO_RESPOND ends the wait for a reverse-geocoded address,
     * GET_DEVICE_INDEX finds the device's list position, and GET_DEVICE_TRACKS and
     * GET_DEVICE_LOCATION drive the polling and retry loop.
     */
    private static final int ADDRESS_NO_RESPOND = 100;
    private static final int GET_DEVICE_INDEX = 101;
    private static final int GET_DEVICE_TRACKS = 103;
    private static final int GET_DEVICE_LOCATION = 104;
    /**
     * Spacing handed to MoveSpeed.calcContinuityPoint when points are filled in between two
     * consecutive track fixes.
     */
    private static final double DISTANCE = 0.00001;
    /**
     * Message codes for mPanoramaHandler, posted from the panorama load callbacks near the end of
     * the class.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;

    @ViewInject(R.id.panorama_view)
    PanoramaView mPanoramaView;
    @ViewInject(R.id.panorama_full_screen_switch)
    CheckBox panoramaSwitch;
    /**
     * Start-point icon, assigned only in onMapReady; setInitMaker and updateTrack build
     * mMarkerStart with it, so those markers depend on the map having become ready first.
     */
    private MyBitmapDescriptor mStart;
    private BitmapDescriptor mDescriptor;
    /**
     * Icon of the moving car marker (mMarkerEnd), first rendered from the inflated marker view and
     * rendered again once the remote icon image has loaded.
     */
    private MyBitmapDescriptor mCarDescriptor;
    /**
     * Track point made from the last known location. It is put in front of the first non-empty
     * track batch so the first animated segment starts where the car was last seen, and is then
     * set to null so it is used once per location reply.
     */
    private Track mStartTrack;
    @ViewInject(R.id.device_track_share_layout)
    private RelativeLayout mShare;
    @ViewInject(R.id.tv_detail)
    TextView mTvDetail;
    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.ll_bottom_parent)
    View bottomParent;
    @ViewInject(R.id.device_track_share_foot_drive_status)
    TextView mStatus;
    @ViewInject(R.id.device_track_share_foot_before_car)
    FrameLayout mBeforeFl;
    @ViewInject(R.id.tv_device_track_share_foot_before_car)
    TextView mBeforeDevice;
    @ViewInject(R.id.device_track_share_foot_before_next)
    FrameLayout mNextFl;
    @ViewInject(R.id.tv_device_track_share_foot_before_next)
    TextView mNextDevice;
    @ViewInject(R.id.device_track_share_foot_device_speed)
    TextView mSpeed;
    @ViewInject(R.id.device_track_share_foot_address_tv)
    TextView tvShareAddress;
    @ViewInject(R.id.device_track_share_foot_addr)
    TextView mAddr;
    @ViewInject(R.id.device_track_share_foot_location_time)
    TextView mLocateTime;
    @ViewInject(R.id.tv_speed)
    TextView tvSpeed;
    @ViewInject(R.id.device_track_location_time_tv)
    TextView tvLocationTime;
    @ViewInject(R.id.device_track_share_foot_communicate_tv)
    TextView tvShare;
    @ViewInject(R.id.device_track_share_foot_communicate_time)
    TextView mCommunicateTime;
    @ViewInject(R.id.device_track_share_foot_acc)
    TextView mAcc;
    @ViewInject(R.id.device_track_share_foot_acc_status)
    TextView mAccStatus;
    @ViewInject(R.id.device_track_share_invisible)
    private LinearLayout mTitleView;
    @ViewInject(R.id.device_track_share_foot_title)
    TextView mDeviceNameTV;
    @ViewInject(R.id.tv_common_share)
    TextView tvCommonShare;
    @ViewInject(R.id.ll_track_bottom)
    LinearLayout mBottom;
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mLocateNo;
    @ViewInject(R.id.device_track_share_foot_locate_type)
    TextView mLocateType;
    /**
     * Mirrors the full-screen switch; while it is true, a successful GetLocation reply does not
     * make the bottom panel visible again.
     */
    private boolean isPanoramaFullScreen = false;
    /**
     * Latest last-location reply for the current device. Its time is the reference for the first
     * track query, and its accFlag decides whether the ACC rows are shown.
     */
    private DeviceLocation mDeviceDetail = new DeviceLocation();
    /**
     * Index of the shown device in mAllDevices, used by the prev/next buttons; it stays 0 when the
     * imei is not found in the list.
     */
    private int mShowDevice = 0;
    /**
     * Starts true and is only false between onResume and onPause; a panorama load error shows its
     * toast only in that window.
     */
    private boolean isPause = true;
    /**
     * Tag of the placeholder view that onSilideBottomPanel looks for as the first child of the
     * title row.
     */
    public static final String TAG_EMPT = "EMPT";
    /**
     * Latest created instance; moverCar's handler schedules the next poll through it, and
     * onDestroy clears it only when it still points at the instance being destroyed.
     */
    public static DeviceTrackActivity instance;
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS_NO_RESPOND:
                    mAddr.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case GET_DEVICE_INDEX:
                    // find the position of the current device in the device list
                    if (mImei != null) {
                        // Compared without regard to case; the first match wins, and with no match
                        // mShowDevice keeps its current value.
                        for (int i = 0; i < mAllDevices.size(); i++) {
                            if (mImei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                                mShowDevice = i;
                                break;
                            }
                        }
                    }
                    break;
                case GET_DEVICE_TRACKS:
                    // Queued duplicates are dropped first so that several pending triggers lead to
                    // only one request.
                    removeMessages(GET_DEVICE_TRACKS);
                    getTracks();
                    break;
                case GET_DEVICE_LOCATION:
                    // Same collapsing of pending retries as for the track poll.
                    removeMessages(GET_DEVICE_LOCATION);
                    getLastLocation();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * True until the first refreshView call with coordinates; that call (or any while the panel
     * title is hidden) updates the prev/next arrows and shows the panel title.
     */
    private boolean mIsFirstComming = true;
    /**
     * True until onCreate and again from onDestroy; the icon loader's callback checks it so a late
     * image never touches the marker after the screen is gone.
     */
    private boolean isDestrpy = true;
    private String currentName;

    private String mImei = "";
    private String mDeviceName = "";
    private String mActivationFlag = "";
    private String mExpireFlag = "";
    private String mUserID = "";
    /**
     * Device list passed in the intent; prev/next walk it and GET_DEVICE_INDEX searches it.
     */
    List<Device> mAllDevices = new ArrayList<>();
    /**
     * Start marker (extra info "marker" = 0) and moving car marker ("marker" = 2); cancelTrack
     * sets both to null after clearing the map so they are created again.
     */
    private MyMarker mMarkerStart, mMarkerEnd;
    private ShareHelper mShareHelper;
    /**
     * Whether the panorama is meant to be open; drawDeviceTrack re-applies it after each batch and
     * cancelTrack stores it as the preference for the next device.
     */
    private boolean mIsShowPanoramaing = false;
    /**
     * Start of the next track query: the last drawn fix's time, or the device time plus one second
     * before any fix was drawn.
     */
    private String mStartTime = "";
    /**
     * End of every track query, set in initView to one year ahead.
     */
    private String mEndTime = "";
    private int mTrackColor;
    /**
     * Last drawn batch of fixes; its last element is where the next query and the next animation
     * resume.
     */
    List<Track> mTracks = new ArrayList<>();
    /**
     * Converted map points of every drawn batch, accumulated across polls and drawn as one
     * polyline once each animation pass ends.
     */
    List<MyLatLng> mPoints = new ArrayList<>();
    /**
     * Points visited during the current animation pass, drawn as a growing segment line and
     * cleared when the pass ends.
     */
    List<MyLatLng> mTempPoints = new ArrayList<>();
    private MyPolyline mMyPolylineTrack;
    private MyPolyline mSegmentLineTrack;
    private boolean mIsChangeCar = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        isDestrpy = false;
        EventBus.getDefault().register(this);
        mShareHelper = new ShareHelper(this);
        mShareHelper.init();
        // getExtras() is expected to be non-null; the imei, name and activation/expiry flags come
        // from the launching intent.
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
        mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
        mAllDevices = (List<Device>) getIntent().getSerializableExtra("arraylist");
        mUserID = getIntent().getStringExtra("userid");
        currentName = mDeviceName;
        initNavigationBar();
        // Handled after onCreate returns, when mAllDevices has already been read from the intent.
        mHandler.sendEmptyMessage(GET_DEVICE_INDEX);
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        // Without an imei nothing is requested and the panorama is not set up, so the map only
        // shows the user's own location.
        if (mImei.isEmpty()) {
            showToast(mLanguageUtil.getString("cannot_get_deviceinfo"));
        } else {
            mMap.initPanorama(this, mPanoramaView, savedInstanceState);
            mMap.setOnPanoramaReadyCallback(this);
            initView();
            // First GetLocation with empty start and end times; its reply places the markers and
            // starts track polling.
            getLastLocation();
            // The bottom row and the detail button stay hidden and greyed until setInitMaker
            // enables them after a location arrives.
            mBottom.setVisibility(View.GONE);
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            panoramaSwitch.setOnCheckedChangeListener(this);
        }
    }

    private void getLastLocation() {
        // Both location and track requests are skipped without a user id; no reply then arrives,
        // so nothing schedules another poll.
        if (mUserID != null && !mUserID.isEmpty()) {
            mSProxy.Method("GetLocation", mUserID, mImei, "", "");
        }
    }

    private void getTracks() {
        // There is no reference time until the first location reply has been stored, so no track
        // request goes out before then.
        if (mDeviceDetail == null || mDeviceDetail.time == null) {
            return;
        }
        // Example: with no drawn fixes and a device time ending in :59, the query starts one
        // second later at :00 of the next minute, so the last-location fix itself is not returned
        // again; after a batch it resumes at that batch's last gpsTime.
        mStartTime = mTracks.size() > 0 ? mTracks.get(mTracks.size() - 1).gpsTime : addSecTime(mDeviceDetail.time, 1);
        LogUtil.e("lun", "========mStartTime========: " + mStartTime);
        if (mUserID != null && !mUserID.isEmpty()) {
            mSProxy.Method("GetLocation", mUserID, mImei, mStartTime, mEndTime);
        }
    }


    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string to milliseconds, adds pIncrement seconds (times 1000)
     * and formats it back in the same pattern.
     */
    private String addSecTime(String pTime, int pIncrement) {
        long vTemp = DateToStringUtils.dateStr2Long(pTime);
        return DateToStringUtils.longToDateFormat(vTemp + pIncrement * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    @SuppressLint("HandlerLeak")
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN:
                    break;
                case PANORAMA_END:
                    // A completed load clears the error flag, so cancelTrack saves the real
                    // open/closed state again.
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:
                    // On a load error, the control is unchecked, the progress dialog closed and
                    // the view hidden, and isErroPanoramaOpen is set so cancelTrack keeps the
                    // panorama preference on for the next device.
                    mMapControlView.getPanoramaControl().setChecked(false);
                    isErroPanoramaOpen = true;
                    closeProgressDialog();
                    mIsShowPanoramaing = false;
                    mPanoramaView.setVisibility(View.GONE);
                    if (!isPause) {
                        showToast(mLanguageUtil.getString("no_fullview"));
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private boolean isErroPanoramaOpen = false;

    /**
     * Opens or closes the panorama. The whole method does nothing when MapControlView.isOreo() is
     * true, matching initView, which only shows the panorama control in the other case.
     */
    private void showPanorama(boolean pB) {

        if (!MapControlView.isOreo()) {
            if (pB) {
                MyLatLng vLant;
                // The panorama is centred on the newest drawn fix, or on the last-location reply
                // before any fix was drawn.
                if (mTracks.size() > 0) {
                    Track vTrack = mTracks.get(mTracks.size() - 1);
                    vLant = new MyLatLng(vTrack.lat, vTrack.lng);
                } else {
                    vLant = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
                }

                // Coordinates are converted with gpsConversion before the availability check and
                // before being passed, longitude first, to showPanorama.
                vLant = vLant.gpsConversion(vLant);
                if (mMap.isHavePanorama(vLant)) {
                    mMapControlView.getPanoramaControl().setChecked(true);
                    mPanoramaView.setVisibility(View.VISIBLE);
                    mMap.showPanorama(vLant.longitude, vLant.latitude);
                    // Moves the map controls below the panorama, which takes the top third of the
                    // control area.
                    rePaddingMapControlView(true);
                    mIsShowPanoramaing = true;
                } else {
                    mPanoramaView.setVisibility(View.GONE);
                    mMapControlView.getPanoramaControl().setChecked(false);
                    mIsShowPanoramaing = false;
                    rePaddingMapControlView(false);
                    showToast(mLanguageUtil.getString("no_fullview"));
                }
            } else {
                mPanoramaView.setVisibility(View.GONE);
                mMapControlView.getPanoramaControl().setChecked(false);
                mIsShowPanoramaing = false;
                rePaddingMapControlView(false);
            }
        }
    }

    private void initView() {
        tvCommonShare.setText(mLanguageUtil.getString("device_share_foot_text"));
        mTvDetail.setText(mLanguageUtil.getString("common_info"));
        tvSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
        tvLocationTime.setText(mLanguageUtil.getString("common_location_time_text"));
        tvShare.setText(mLanguageUtil.getString("common_communicate_time_text"));
        tvShareAddress.setText(mLanguageUtil.getString("common_address_text"));
        mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        // The end of the query window is one year from now, so the track request is in effect
        // open-ended.
        Calendar vCalendar = Calendar.getInstance();
        mAcc.setText(mLanguageUtil.getString("main_device_detail_acc"));
        vCalendar.add(Calendar.YEAR, 1);
        mEndTime = Functions.longToDateFormat2(vCalendar.getTimeInMillis());
        mTrackColor = getResources().getColor(R.color.common_mark_my_text);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mBottomPanel.setOnSlideBottomPanelTitleListiner(this);
        // The panorama control is shown only when isOreo() is false, and in every case it stays
        // disabled until a location reply arrives.
        if (!MapControlView.isOreo()) {
            mMapControlView.getPanoramaControl().setVisibility(View.VISIBLE);
        }
        mMapControlView.getPanoramaControl().setEnabled(false);
        mShareHelper.setShareConfirmListener(this);
        mShareHelper.setSharePlatformActionListener(this);
        mMapControlView.setPanoramaCallback(new MapControlView.PanoramaCallback() {
            @Override
            public void openPanorama() {
                // The flag is set before the network check; with no network only a toast is shown
                // and the panorama is not opened.
                mIsShowPanoramaing = true;
                if (Functions.getNetworkState(DeviceTrackActivity.this) == 0) {
                    showToast(mLanguageUtil.getString("protocol_network_none"));
                    return;
                }
                showPanorama(true);
            }

            @Override
            public void closePanorama() {
                mIsShowPanoramaing = false;
                showPanorama(false);
            }
        });
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // The locate button centres on the newest drawn fix, then on the last-location
                // point, then on the user's own position.
                if (mTracks != null && mTracks.size() > 0) {
                    MyLatLng myLatLng = mTracks.get(mTracks.size() - 1).myLatLng();
                    mMap.location(myLatLng.gpsConversion(myLatLng));
                } else if (mLocatLatlng != null) {
                    mMap.location(mLocatLatlng);
                } else {
                    mMap.location(GlobalData.getLatLng());
                }
            }
        });
        // The detail label toggles the sliding panel; it is enabled only once setInitMaker has
        // run.
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
            }
        });
    }

    /**
     * Splits the control area between panorama, controls and panel title. Example: measured height
     * 900, title 200, controls 350: 900-300-200-350 = 50 ≥ 0, so padding is top 306 and bottom
     * 200; with controls 450 the result is -50 and the bottom padding becomes 900/3*2-450 = 150.
     */
    private void rePaddingMapControlView(boolean isPanoramaShow) {
        // Restores the controls, the panel and the bottom parent first, so opening the panorama
        // also brings back widgets that full-screen mode had hidden.
        showWidgets();
        int minHeight = mMapControlView.getChildViewTotalHeight();
        int mapControlViewHeight = mMapControlView.getMeasuredHeight();
        int titleHeight = mBottomPanel.getPanelHeight();
        int panoramaViewHeight = mapControlViewHeight / 3;
        if (isPanoramaShow) {
            if ((mapControlViewHeight - panoramaViewHeight - titleHeight) - minHeight >= 0) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapControlViewHeight / 3 + 6, MapControlView.DEFAULTPADDING, titleHeight);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, mapControlViewHeight / 3 + 6, MapControlView.DEFAULTPADDING, mapControlViewHeight / 3 * 2 - minHeight);
            }
        } else {
            mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, titleHeight);
        }
    }

    private void showWidgets() {
        if (mMapControlView.getVisibility() == View.GONE) {
            mMapControlView.setVisibility(View.VISIBLE);
        }
        if (mBottomPanel.getVisibility() == View.GONE) {
            mBottomPanel.setVisibility(View.VISIBLE);
        }
        if (bottomParent.getVisibility() == View.GONE) {
            bottomParent.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("common_track"));
        mNavigation.setShowBackButton(false);
        mNavigation.setShowRightImage(false);
    }

    /**
     * Used when a device picked elsewhere is not in mAllDevices; the reply copies its
     * activation/expiry flags and only then asks for the last location.
     */
    public void getDeviceDetail() {
        mSProxy.Method("GetCarDetail", mImei);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 returns a device picked from an organisation list; the screen switches to
        // it like the prev/next buttons do.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {
            // Leaving full screen first goes through onCheckedChanged, which restores the hidden
            // widgets.
            panoramaSwitch.setChecked(false);
            OrganizeDetail vDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");
            mImei = vDetail.imei;
            mDeviceName = vDetail.deviceName;
            currentName = mDeviceName;
            mHandler.sendEmptyMessage(GET_DEVICE_INDEX);
            mIsChangeCar = true;
            boolean isHere = false;
            // There is no break, so when the imei appears twice, the flags of the last matching
            // entry are kept.
            for (Device device : mAllDevices) {
                if (device.imei.equals(mImei)) {
                    mActivationFlag = device.activationFlag;
                    mExpireFlag = device.expireFlag;
                    isHere = true;
                }
            }

            // Clearing markers, lines and pending polls before the new request stops the old
            // device's animation or replies from drawing over the new one.
            cancelTrack();
            refreshPartOfBottom();
            mBottomPanel.hidePanel();
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            if (!isHere) {
                getDeviceDetail();
            } else {
                getLastLocation();
            }
        }

        // Request code 2 returns the chosen share validity: positions 0 to 4 map to 1, 3, 6, 12
        // and 24 hours; any other position keeps the current value.
        if (requestCode == 2 && data != null) {
            try {
                int position = data.getIntExtra("dialogPosition", 0);
                mShareHelper.setSelectTiem(position);
                switch (position) {
                    case 0:
                        mValidhour = 1;
                        break;
                    case 1:
                        mValidhour = 3;
                        break;
                    case 2:
                        mValidhour = 6;
                        break;
                    case 3:
                        mValidhour = 12;
                        break;
                    case 4:
                        mValidhour = 24;
                        break;
                    default:
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onMapReady() {
        // Zoom buttons are hidden in favour of MapControlView, and the maximum zoom level is set 3
        // below the map's own maximum.
        if (!mMap.isNull()) {
            mMapControlView.setMap(mMap);
            mMap.hideZoomControls();
            mMap.setMaxAndMinZoomLevel(mMap.getMaxZoomLevel() - 3, mMap.getMinZoomLevel());
        }
        if (GlobalData.getLatLng() != null) {
            mMap.location(GlobalData.getLatLng());
        } else {
            // With no cached user position, one is looked up, cached in GlobalData with its
            // address, and the map is centred on it.
            new MyLocation(this, new OnLocationListener() {
                @Override
                public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                    GlobalData.setLatLng(pMyLatLng);
                    GlobalData.getLatLng().address = pAddress;
                    mMap.location(GlobalData.getLatLng());
                }
            }).onLocation();
        }
        // Icons must exist before any marker is built, since setInitMaker and updateTrack read
        // mStart.
        mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
        mMap.location(GlobalData.getLatLng());
        if (!mImei.isEmpty()) {
            refreshPartOfBottom();
        }
    }

    private void refreshPartOfBottom() {
        mDeviceNameTV.setText(currentName);
    }

    /**
     * For speedType "0" the numeric speed is shown, with negative values shown as 0: -1 gives
     * "0km/h" and 0.0 gives "0.0km/h". "1", "2" and "3" show a word instead, and any other value
     * leaves the speed text as it was.
     */
    private void toRefreshViewSpeedAndTime(String speedType, double pSpeed, String pTime) {
        if (speedType.equals("0")) {
            if (pSpeed < 0) {
                setTextOrEmpty(mSpeed, "0" + "km/h");
            } else {
                setTextOrEmpty(mSpeed, pSpeed + "km/h");
            }
        } else {
            switch (speedType) {
                case "1":
                    setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_normal"));
                    break;
                case "2":
                    setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_faster"));
                    break;
                case "3":
                    setTextOrEmpty(mSpeed, mLanguageUtil.getString("common_no"));
                    break;
            }
        }
        setTextOrEmpty(mLocateTime, pTime);

    }


    private MyLatLng mLocatLatlng;

    /**
     * Fills the detail panel from a location reply and, once coordinates are present, reveals the
     * panel title.
     */
    private void refreshView(final DeviceLocation pDetail) {
        if (pDetail != null) {
            boolean isShowTime = true;
            if (pDetail != null) {
                // The ACC rows follow mDeviceDetail (the last-location reply), not pDetail, so
                // track replies do not change their visibility.
                if (mDeviceDetail.accFlag.equals("1")) {
                    mAcc.setVisibility(View.GONE);
                    mAccStatus.setVisibility(View.GONE);
                } else if (mDeviceDetail.accFlag.equals("0")) {
                    mAcc.setVisibility(View.VISIBLE);
                    mAccStatus.setVisibility(View.VISIBLE);
                }
            } else {
                mAcc.setVisibility(View.GONE);
                mAccStatus.setVisibility(View.GONE);
            }

            int vIndex = -1;
            String vStatus = "";
            // Not activated takes priority over expired, and both take priority over the live
            // status; in those two cases no idle time is appended.
            if (mActivationFlag.equals("0")) {
                isShowTime = false;
                vStatus = mLanguageUtil.getString("main_device_status_unactivated");
            } else if (mExpireFlag.equals("0")) {
                isShowTime = false;
                vStatus = mLanguageUtil.getString("device_expire");
            } else {
                switch (pDetail.status) {
                    case "0":
                        isShowTime = true;
                        vStatus = mLanguageUtil.getString("main_device_status_offline");
                        break;
                    case "1":
                        isShowTime = true;
                        vStatus = mLanguageUtil.getString("main_device_status_static");
                        break;
                    case "2":
                        isShowTime = false;
                        vStatus = mLanguageUtil.getString("main_device_status_running");
                        break;
                }

                // A non-zero speedType on a device that is not offline overrides the status text:
                // status "1" with speedType "2" shows the online label instead of the static one.
                if (!pDetail.speedType.equalsIgnoreCase("0") && !pDetail.status.equalsIgnoreCase("0")) {
                    vStatus = mLanguageUtil.getString("common_online");
                }

            }
            setTextOrEmpty(mStatus, vStatus);

            // For offline and static devices the idle duration is appended to the status text.
            if (isShowTime) {
                mStatus.setText(mStatus.getText() + pDetail.getIdelTiem());
            } else {
                setTextOrEmpty(mStatus, vStatus);
            }

            // A posType outside the listed values leaves vIndex at -1, so neither the type text
            // nor the satellite count changes.
            switch (pDetail.posType) {
                case "GPS":
                    vIndex = 0;
                    break;
                case "LBS":
                    vIndex = 1;
                    break;
                case "WIFI":
                    vIndex = 2;
                    break;
                case "BEACON":
                    vIndex = 3;
                    break;
                case "":
                    vIndex = 4;
                    break;
            }

            switch (vIndex) {
                case 0:
                    setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
                    mLocateNo.setVisibility(View.VISIBLE);
                    // An empty satellite count is shown as "0".
                    setTextOrEmpty(mLocateNo, pDetail.gpsNum.equals("") ? "0" : pDetail.gpsNum);
                    break;
                case 1:
                    mLocateNo.setVisibility(View.GONE);
                    setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_lbs"));
                    break;
                case 2:
                    mLocateNo.setVisibility(View.GONE);
                    setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_wifi"));
                    break;
                case 3:
                    mLocateNo.setVisibility(View.GONE);
                    setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_bluetooth"));
                    break;
                case 4:
                    mLocateNo.setVisibility(View.GONE);
                    break;
            }

            String vAccStatus;
            // Only "1" means ACC on; any other value, "0" included, shows off.
            if (pDetail.acc.equalsIgnoreCase("1")) {
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_on");
            } else {
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_off");
            }
            setTextOrEmpty(mAccStatus, vAccStatus);
            setTextOrEmpty(mSpeed, pDetail.getSpeed());
            setTextOrEmpty(mLocateTime, pDetail.time);
            setTextOrEmpty(mCommunicateTime, pDetail.lastTime);
            // A missing or empty latitude, or an empty longitude, shows the no-address text and
            // skips both geocoding and the panel title.
            if (pDetail.lat == null || pDetail.lat.isEmpty() || pDetail.lng.isEmpty()) {
                mAddr.setText(mLanguageUtil.getString("main_device_no_addr"));
                mAddr.setVisibility(View.VISIBLE);
            } else {
                if (TextUtils.isEmpty(pDetail.locDesc)) {
                    // Without a server-provided description the address is reverse-geocoded, and
                    // the no-response text appears after 10 s unless onGetAddress cancels it
                    // first.
                    Map.getAddress(this, pDetail.getMyLatLng().gpsConversion(pDetail.getMyLatLng()), this);
                    mHandler.sendEmptyMessageDelayed(ADDRESS_NO_RESPOND, 10 * 1000);
                } else {
                    mAddr.setText(pDetail.locDesc);
                }

                if (mIsFirstComming || !mBottomPanel.isPanelTitleShowing()) {
                    controlChangeButton();
                    mBottomPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            mBottomPanel.showPanelTitle();
                        }
                    });
                    mIsFirstComming = false;
                }
            }
        }
    }

    /**
     * Shows an empty string instead of null.
     */
    public void setTextOrEmpty(TextView pView, String pText) {
        pView.setText(pText == null ? "" : pText);
    }

    private String shareUrl;

    /**
     * Receives all server replies on the main thread and tells them apart by flag, by caller and,
     * for location data, by imei.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation"))) {
            PackageModel<DeviceLocation> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                if (!vPackageModel.isNullRecord) {
                    mMapControlView.getPanoramaControl().setEnabled(true);
                    if (!isPanoramaFullScreen) {
                        mBottomPanel.setVisibility(View.VISIBLE);
                    }
                    // The imei check drops replies that belong to a device shown before a switch.
                    if (pEventBusModel.caller.equals("DeviceTrackActivity.getLastLocation") && vPackageModel.getData().imei.equals(mImei)) {
                        mDeviceDetail = vPackageModel.getData();
                        MyLatLng vLatLng = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        mLocatLatlng = vLatLng;
                        mStartTrack = new Track();
                        mStartTrack.lat = mDeviceDetail.latitudeAsDouble();
                        mStartTrack.lng = mDeviceDetail.longitudeAsDouble();
                        mStartTrack.direction = "0";
                        mStartTrack.gpsTime = mDeviceDetail.time;
                        initOverlay(vLatLng, mDeviceDetail.direction);
                    } else if (pEventBusModel.caller.equals("DeviceTrackActivity.getTracks") && vPackageModel.getData().imei.equals(mImei)) {
                        refreshView(vPackageModel.getData());
                        // An empty batch only schedules another poll after 10 s.
                        if (vPackageModel.getData().gpsPoint == null || vPackageModel.getData().gpsPoint.size() <= 0) {
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                        } else {
                            List<Track> vTracks = vPackageModel.getData().gpsPoint;
                            // The last-location point goes in front of the first non-empty batch
                            // so the first segment starts from it.
                            if (vTracks.size() > 0 && mStartTrack != null) {
                                vTracks.add(0, mStartTrack);
                                mStartTrack = null;
                            }
                            drawDeviceTrack(vTracks);
                        }
                    }
                } else {
                    // An empty record for the initial location hides the panel and stops tracking;
                    // for track polls it only retries after 5 s.
                    if (pEventBusModel.caller.equals("DeviceTrackActivity.getLastLocation")) {
                        mBottomPanel.setVisibility(View.GONE);
                        mBottom.setVisibility(View.GONE);
                        mTvDetail.setEnabled(false);
                        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                        cancelTrack();
                        showToast(mLanguageUtil.getString("common_not_result"));
                    } else {
                        sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                    }
                }
            } else {
                // A non-zero result code for the initial location hides the panel and shows the
                // code's message, with the detail text set to black; track polls retry after 5 s.
                if (pEventBusModel.caller.equals("DeviceTrackActivity.getLastLocation")) {
                    mBottom.setVisibility(View.GONE);
                    mBottomPanel.setVisibility(View.GONE);
                    mTvDetail.setEnabled(false);
                    mTvDetail.setTextColor(Color.parseColor("#000000"));
                    cancelTrack();
                    showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
                } else {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                }
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            if (pEventBusModel.caller.equals("DeviceTrackActivity.getLastLocation")) {
                mBottomPanel.setVisibility(View.GONE);
                mBottom.setVisibility(View.GONE);
                mTvDetail.setEnabled(false);
                mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                cancelTrack();
                sendMessageDelayed(mHandler, GET_DEVICE_LOCATION, 5000);
            } else {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
            }
        }

        // Flags from the device detail reply replace those from the list before the last location
        // is requested.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && pEventBusModel.caller.equals("DeviceTrackActivity.getDeviceDetail")) {
            PackageModel<DeviceDetail> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0 && !vPackageModel.isNullRecord) {
                DeviceDetail vDevice = vPackageModel.getData();
                mActivationFlag = vDevice.activationFlag;
                mExpireFlag = vDevice.expireFlag;
                getLastLocation();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail")) && pEventBusModel.caller.equals("DeviceTrackActivity.getDeviceDetail")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mBottomPanel.setVisibility(View.GONE);
            mBottom.setVisibility(View.GONE);
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
        }
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel<String> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                des = vPackageModel.getData();
                if (des != null && !des.isEmpty()) {
                    // A slash is inserted only when SHARE_API_HOST does not already end with one,
                    // so the path always follows exactly one separator.
                    shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/") + "track/share?ciphertext=" + des;
                    mShareHelper.contorlShareStyle(shareUrl);
                }
            } else {
                showToast(RetCode.getCodeMsg(this, vPackageModel.code));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }

    /**
     * Builds the icon address from ICON_HOST, the device icon name ("other" when empty) and a size
     * suffix: icon "car" on a screen wider than 720 px gives new_car_online_3.png, otherwise
     * new_car_online_2.png.
     */
    public void initOverlay(MyLatLng llA, String direction) {
        StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append("new_").append(mDeviceDetail.icon.isEmpty() ? "other" : mDeviceDetail.icon).append("_online");
        if (GlobalData.mScreenWidth > 720) {
            vUrl.append("_3.png");
        } else {
            vUrl.append("_2.png");
        }
        final View vView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_track_marker, null);
        final ImageView vImg = (ImageView) vView.findViewById(R.id.view_track_img);
        // Markers are placed with the inflated layout's default image first, so the car appears
        // before the remote icon finishes loading.
        setInitMaker(llA, direction, vView);
        getImageLoaderHelper().loadImage(vUrl.toString(), vImg, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // The loaded bitmap is put into the layout, which is rendered again into a new
                // descriptor and set on the car marker.
                if (!isDestrpy && loadedImage != null) {
                    vImg.setImageBitmap(loadedImage);
                    mCarDescriptor = new MyBitmapDescriptor(vView);
                    mMarkerEnd.setIcon(mCarDescriptor);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });
    }

    /**
     * Places or moves the start and car markers at the device location, centres the camera, fills
     * the panel, restores the saved panorama choice and starts track polling.
     */
    private void setInitMaker(MyLatLng llA, String direction, View pView) {
        mCarDescriptor = new MyBitmapDescriptor(pView);
        if (mMarkerStart != null) {
            mMarkerStart.setIcon(mStart);
            mMarkerStart.setPosition(llA);
        } else {
            MyMarkerOptions ooA = new MyMarkerOptions().position(llA).icon(mStart);
            mMarkerStart = mMap.addMarker(ooA);
            Bundle vBundle = new Bundle();
            vBundle.putInt("marker", 0);
            mMarkerStart.setExtraInfo(vBundle);
        }

        if (mMarkerEnd == null) {
            MyMarkerOptions ooAStart = new MyMarkerOptions().position(llA).icon(mCarDescriptor);
            mMarkerEnd = mMap.addMarker(ooAStart);
            Bundle vBundle = new Bundle();
            vBundle.putInt("marker", 2);
            mMarkerEnd.setExtraInfo(vBundle);
        } else {
            mMarkerEnd.setPosition(llA);
        }
        // Anchoring at the centre makes the rotation turn the icon around the position itself.
        mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
        // An empty direction means 0 degrees; any other value must parse as an integer.
        mMarkerEnd.setRotation(direction.equals("") ? 0 : Integer.parseInt(direction));
        MyCameraUpdate vCameraUpdate = new MyCameraUpdate();
        // The camera zooms to 2 levels below the map's current maximum.
        vCameraUpdate = vCameraUpdate.newLatLngZoom(llA, mMap.getMaxZoomLevel() - 2);
        mMap.moveCamera(vCameraUpdate);
        refreshView(mDeviceDetail);
        mMapControlView.getPanoramaControl().setEnabled(true);
        // Opens the panorama when the stored preference says it was open for the previous device.
        showPanorama(SharedPre.mSharedPre.getShowpanorama());
        mBottom.setVisibility(View.VISIBLE);
        // Starts the first track query right away; later polls are scheduled by replies and by
        // moverCar.
        mHandler.sendEmptyMessage(GET_DEVICE_TRACKS);
        mTvDetail.setEnabled(true);
        mTvDetail.setTextColor(Color.parseColor("#000000"));
    }


    /**
     * Resets all per-device drawing and polling state; callers run it before switching devices,
     * after failed location replies and in onDestroy.
     */
    private void cancelTrack() {
        if (mMap != null && !mMap.isNull())
            mMap.clear();
        mHandler.removeMessages(GET_DEVICE_TRACKS);
        if (movecarHandler != null)
            movecarHandler.removeMessages(0);
        mMarkerStart = null;
        mMarkerEnd = null;
        mMyPolylineTrack = null;
        mSegmentLineTrack = null;
        mPoints.clear();
        mTempPoints.clear();
        mTracks.clear();
        mStartTime = "";
        // After a load error the preference is stored as open, so the next device tries the
        // panorama again; otherwise the current state is stored before the panorama is closed
        // below.
        if (isErroPanoramaOpen) {
            SharedPre.mSharedPre.setShowpanorama(true);
        } else {
            SharedPre.mSharedPre.setShowpanorama(mIsShowPanoramaing);
        }
        showPanorama(false);
        mMapControlView.getPanoramaControl().setEnabled(false);
    }

    /**
     * Merges a new batch of fixes into the drawn track and starts its animation; any batch
     * rejected here only schedules another poll after 10 s.
     */
    private void drawDeviceTrack(List<Track> pTracks) {
        if (pTracks == null || pTracks.size() <= 0) {
            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
            return;
        }

        int vtime;

        if (mTracks.size() > 0) {
            // The batch is ignored when its newest fix is older than the first fix of the current
            // batch.
            if (DateToStringUtils.dateStr2Long(mTracks.get(0).gpsTime) > DateToStringUtils.dateStr2Long(pTracks.get(pTracks.size() - 1).gpsTime)) {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                return;
            }

            // The batch is ignored when its newest fix has exactly the same coordinates as the
            // last drawn fix.
            if (mTracks.get(mTracks.size() - 1).lat == pTracks.get(pTracks.size() - 1).lat && mTracks.get(mTracks.size() - 1).lng == pTracks.get(pTracks.size() - 1).lng) {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                return;
            }

            // Animation length in milliseconds: previous last fix at :00 and new last fix at :25
            // give 25000, which the cap below cuts to 10000.
            vtime = (int) (DateToStringUtils.dateStr2Long(pTracks.get(pTracks.size() - 1).gpsTime) - DateToStringUtils.dateStr2Long(mTracks.get(mTracks.size() - 1).gpsTime));
        } else {
            vtime = (int) (DateToStringUtils.dateStr2Long(pTracks.get(pTracks.size() - 1).gpsTime) - DateToStringUtils.dateStr2Long(mStartTime));
        }


        if (vtime > 10 * 1000) {
            vtime = 10 * 1000;
        }

        // A single new fix gets the previous last fix put in front of it, so there is always a
        // segment to animate.
        if (pTracks.size() < 2 && mTracks.size() > 0) {
            Track vLast = mTracks.get(mTracks.size() - 1);
            // mTracks now refers to the same list as pTracks, so the loop below can index pTracks
            // with mTracks.size().
            mTracks = pTracks;
            mTracks.add(0, vLast);
        } else {
            mTracks = pTracks;
        }

        for (int i = 0; i < mTracks.size(); i++) {
            Track vTrack = pTracks.get(i);
            MyLatLng myLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
            mPoints.add(myLatLng.gpsConversion(myLatLng));
        }
        LogUtil.e("lun", "=========轨迹跑完所需时间=========: " + vtime);
        List<MyLatLng> points = addPoints(mTracks);
        // The animation works on a copy, so replacing mTracks with the next batch does not change
        // the list a running animation reads.
        List<Track> vTracks = new ArrayList<>();
        vTracks.addAll(mTracks);
        moverCar(points, vTracks, vtime);
        showPanorama(mIsShowPanoramaing);

    }

    private Handler movecarHandler;

    /**
     * Runs one animation pass with its own handler: each message moves the car to point arg1, then
     * queues the next index after vTime / points.size() ms; with 10000 ms and 50 points each step
     * takes 200 ms.
     */
    private void moverCar(final List<MyLatLng> points, final List<Track> vTracks, int vTime) {
        mSegmentLineTrack = null;
        // No poll may run during the pass; the end of the pass schedules the next one.
        mHandler.removeMessages(GET_DEVICE_TRACKS);
        movecarHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                int i = msg.arg1;
                // When the pass ends, the growing segment is replaced by the full accumulated
                // polyline, and the next poll comes 10 s later.
                if (i >= points.size()) {
                    if (mSegmentLineTrack != null)
                        mSegmentLineTrack.remove();
                    mTempPoints.clear();
                    if (mPoints.size() > 1) {
                        if (mMyPolylineTrack == null) {
                            MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).addAll(mPoints);
                            mMyPolylineTrack = mMap.addPolyline(ooPolyline);
                        } else {
                            mMyPolylineTrack.setPoints(mPoints);
                        }
                    }
                    instance.sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10 * 1000);
                } else {
                    double vSeepd = 0;
                    // getTrackIndex ties an interpolated point back to the fix it came from, whose
                    // speedType and gpsTime are shown; speed and angle are passed as 0.
                    updateTrack(vTracks.get(points.get(i).getTrackIndex()).speedType, points.get(i), 0, vTracks.get(points.get(i).getTrackIndex()).gpsTime, vSeepd);
                    Message msg1 = Message.obtain();
                    msg1.what = 0;
                    msg1.arg1 = i + 1;
                    // Integer division: with more points than milliseconds the delay is 0 and
                    // steps follow each other directly.
                    sendMessageDelayed(msg1, (vTime / points.size()));
                }
            }
        };
        // The first step runs at once.
        Message msg1 = new Message();
        msg1.what = 0;
        msg1.arg1 = 0;
        movecarHandler.sendMessage(msg1);
    }

    /**
     * Moves the car to one animation point: adds the point to the growing segment line (drawn once
     * it has two points), refreshes speed and time, and pans the map when the point leaves the
     * screen.
     */
    public void updateTrack(String speedType, MyLatLng pLatLng, int pAngle, String pTime, double pSpeed) {
        if (mMarkerStart == null) {
            MyMarkerOptions ooA = new MyMarkerOptions().position(pLatLng).icon(mStart);
            mMarkerStart = mMap.addMarker(ooA);
        }

        mTempPoints.add(pLatLng);
        if (mTempPoints.size() > 1) {
            if (mSegmentLineTrack == null) {
                MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).addAll(mTempPoints);
                mSegmentLineTrack = mMap.addPolyline(ooPolyline);
            } else {
                mSegmentLineTrack.setPoints(mTempPoints);
            }
        }

        toRefreshViewSpeedAndTime(speedType, pSpeed, pTime);

        if (mMarkerEnd == null) {
            MyMarkerOptions ooAStart = new MyMarkerOptions().position(pLatLng).icon(mCarDescriptor);
            mMarkerEnd = mMap.addMarker(ooAStart);
            Bundle vBundle = new Bundle();
            vBundle.putInt("marker", 2);
            // addMarker may return null; in that case the rest of the step is skipped.
            if(mMarkerEnd == null){
                return;
            }
            mMarkerEnd.setExtraInfo(vBundle);
        } else {
            mMarkerEnd.setPosition(pLatLng);
        }
        mMarkerEnd.mMarker.setAnchor(0.5f, 0.5f);
        mMarkerEnd.setRotation(pAngle);
        // Screen coordinates are checked only when the map has a projection.
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(pLatLng);
            if (isOutScreen(vPoint)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(pLatLng));
            }
        }
    }

    /**
     * True when the screen point lies outside the map view's current width and height.
     */
    private boolean isOutScreen(Point pPoint) {
        View vView = mMap.mMapView;
        return pPoint.x < 0 || pPoint.y < 0 || pPoint.x > vView.getWidth() || pPoint.y > vView.getHeight();
    }


    /**
     * Fills in points between each pair of consecutive fixes, passing the pair's index i along,
     * and ends with the last fix tagged with its own index. pTracks must not be empty, since the
     * last element is read directly.
     */
    private List<MyLatLng> addPoints(List<Track> pTracks) {
        List<MyLatLng> vChildPoints = new ArrayList<>();
        for (int i = 0; i < pTracks.size() - 1; i++) {
            Track vTrack = pTracks.get(i);
            Track vTrack2 = pTracks.get(i + 1);

            MyLatLng start = new MyLatLng(vTrack.lat, vTrack.lng);
            start = start.gpsConversion(start);

            MyLatLng end = new MyLatLng(vTrack2.lat, vTrack2.lng);
            end = end.gpsConversion(end);

            vChildPoints.addAll(MoveSpeed.calcContinuityPoint(start, end, DISTANCE, i));
        }
        Track vTrack = pTracks.get(pTracks.size() - 1);
        MyLatLng vLatLng1 = vTrack.myLatLng();
        vChildPoints.add(vLatLng1.gpsConversion(vLatLng1).setTrackIndex(pTracks.size() - 1));
        return vChildPoints;
    }

    /**
     * Hides "previous" on the first device and "next" on the last; with a single device both are
     * hidden, because index 0 is also the last.
     */
    private void controlChangeButton() {
        if (mShowDevice == 0) {
            mBeforeDevice.setVisibility(View.INVISIBLE);
        } else {
            mBeforeDevice.setVisibility(View.VISIBLE);
        }
        if (mShowDevice == mAllDevices.size() - 1) {
            mNextDevice.setVisibility(View.INVISIBLE);
        } else {
            mNextDevice.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onGetAddress(String pAddress) {
        // A non-empty address cancels the 10-second no-response timer; an empty one shows the
        // no-address text at once.
        if (!(TextUtils.isEmpty(pAddress))) {
            mHandler.removeMessages(ADDRESS_NO_RESPOND);
        }
        String address = pAddress.isEmpty() ? mLanguageUtil.getString("main_device_null_addr") : pAddress;
        setTextOrEmpty(mAddr, address);
    }

    @Override
    public void onPause() {
        // isPause is read when a panorama error arrives, to decide whether to show its toast.
        isPause = true;
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Set first, so an icon load that finishes during teardown is ignored; cancelTrack then
        // stops the polling and animation messages before the map is destroyed.
        isDestrpy = true;
        cancelTrack();
        mMap.onDestroy();
        mShareHelper.stopSDK();
        EventBus.getDefault().unregister(this);
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    /**
     * Panorama load events are passed to mPanoramaHandler, which runs on the looper of the thread
     * that built the activity.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onDescriptionLoadEnd(String description) {
    }

    @Override
    public void onLoadPanoramaEnd(String panoramaId) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    @Override
    public void onMessage(String msg, int type) {
    }

    @Override
    public void onCustomMarkerClick(String key) {
    }

    /**
     * pB true: removes the placeholder from the title row if it is there, enables prev/next only
     * with more than one device, and shows "getting address" while the address is empty. pB false:
     * disables and hides the arrows and creates the tagged placeholder view if needed.
     */
    @Override
    public void onSilideBottomPanel(boolean pB) {
        Object vEmptTag = mTitleView.getChildAt(0).getTag();
        if (pB) {
            if (vEmptTag != null && vEmptTag.equals(TAG_EMPT)) {
                mTitleView.removeView(mEmptView);
            }
            if (mAllDevices.size() > 1) {
                mBeforeFl.setEnabled(true);
                mNextFl.setEnabled(true);
                controlChangeButton();
            } else {
                mBeforeDevice.setVisibility(View.INVISIBLE);
                mNextDevice.setVisibility(View.INVISIBLE);
                mBeforeFl.setEnabled(false);
                mNextFl.setEnabled(false);
            }
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            if (mAddr.getText().toString().isEmpty()) {
                mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
            }
        } else {
            mBeforeDevice.setVisibility(View.INVISIBLE);
            mNextDevice.setVisibility(View.INVISIBLE);
            mBeforeFl.setEnabled(false);
            mNextFl.setEnabled(false);
            mTvDetail.setTextColor(Color.parseColor("#000000"));
            if (mEmptView == null) {
                mEmptView = new View(this);
                mEmptView.setTag(TAG_EMPT);
            }
            if (vEmptTag != null && vEmptTag.equals(TAG_EMPT) || !Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
            }
        }
    }

    private View mEmptView;

    @Override
    @OnClick({R.id.device_track_share_foot_arrow_down, R.id.device_track_share_foot_before_car, R.id.device_track_share_foot_before_next, R.id.device_track_share_layout})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.device_track_share_foot_before_car:
                // The bounds check keeps the index inside the list; at either end nothing changes
                // except the arrow visibility and hiding the panel.
                if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()) {
                    mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mIsChangeCar = true;
                    // Tracking is cancelled before mImei changes, so replies for the old device
                    // fail the imei check in onEventMainThread.
                    cancelTrack();
                    mShowDevice--;
                    Device vDevice = mAllDevices.get(mShowDevice);
                    mImei = vDevice.imei;
                    mDeviceName = vDevice.getVehicleName();
                    mActivationFlag = vDevice.activationFlag;
                    mExpireFlag = vDevice.expireFlag;
                    currentName = vDevice.vehicleName;
                    refreshPartOfBottom();
                    getLastLocation();
                }
                controlChangeButton();
                mBottomPanel.hidePanel();
                break;
            case R.id.device_track_share_foot_before_next:
                if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()) {
                    mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
                    mIsChangeCar = true;
                    cancelTrack();
                    mShowDevice++;
                    Device vDevice = mAllDevices.get(mShowDevice);
                    mImei = vDevice.imei;
                    mDeviceName = vDevice.getVehicleName();
                    mActivationFlag = vDevice.activationFlag;
                    mExpireFlag = vDevice.expireFlag;
                    currentName = vDevice.vehicleName;
                    refreshPartOfBottom();
                    getLastLocation();
                }
                controlChangeButton();
                mBottomPanel.hidePanel();
                break;
            case R.id.device_track_share_layout:
                // Each share starts with a one-hour validity until the user picks another value
                // through request code 2.
                mValidhour = 1;
                mShareHelper.showShareWindow(null, mBottomPanel);
                break;
            default:
                break;
        }
    }

    /**
     * The share callbacks post message codes to handler; code 6 shows the failure toast, and 2, 3
     * and 4 show success texts for the matching platform.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        handler.sendEmptyMessage(5);
    }

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {

        if (platform.getName().equals(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(1);
        } else if (platform.getName().equals(Wechat.NAME)) {
            handler.sendEmptyMessage(2);
        } else if (platform.getName().equals(WechatMoments.NAME)) {
            handler.sendEmptyMessage(3);
        } else if (platform.getName().equals(QQ.NAME)) {
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);
    }

    /**
     * Used only while the panorama is hidden. Example: height 900, controls 350, title 200: 700 ≥
     * 350, so the bottom padding is 210; if the title were 600, 300 < 350 and the bottom padding
     * becomes 900-350 = 550.
     */
    @Override
    public void onSlidBottomPanelTitleShow(int panelTilteHeight) {
        if (mPanoramaView.getVisibility() != View.VISIBLE) {
            int minHeight = mMapControlView.getChildViewTotalHeight();
            int mapControlViewHeight = mMapControlView.getMeasuredHeight();
            int paddingBottom = mapControlViewHeight - minHeight;
            int realY = mapControlViewHeight - panelTilteHeight;
            if (realY < minHeight) {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, paddingBottom);
            } else {
                mMapControlView.setPadding(MapControlView.DEFAULTPADDING, 6, MapControlView.DEFAULTPADDING, panelTilteHeight + 10);
            }
        }
    }

    @Override
    public void onSlidBottomPanelTitleHide() {

    }

    /**
     * Share-link validity in hours, sent as text in the GetDeviceinfoDes request.
     */
    private int mValidhour = 1;
    /**
     * Encrypted token from the GetDeviceinfoDes reply, appended to the share URL.
     */
    private String des = "";
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 2:
                    showToast(mLanguageUtil.getString("wechat_share_succ"));
                    break;
                case 3:
                    showToast(mLanguageUtil.getString("friend_share_succ"));
                    break;
                case 4:
                    showToast(mLanguageUtil.getString("qq_share_succ"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };


    @Override
    public void onConfirmShare() {

        // Asks the server for a share token for this device and validity; the reply builds
        // shareUrl and passes it to ShareHelper.
        mSProxy.Method("GetDeviceinfoDes", mImei, (mValidhour + ""));

    }

    @Override
    public void onSystemShare() {
        // Shares the text and the last built shareUrl through the system chooser.
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");// 纯文本
        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean handled;
        // Back first closes an open share window; otherwise the key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && mShareHelper != null && mShareHelper.isShow()) {
            mShareHelper.dismiss();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;

    }

    @Override
    public void onCheckedChanged(CompoundButton pCompoundButton, boolean isChecked) {
        // Full screen gives the panorama the whole parent and hides the map controls and panel.
        // Returning sets its height to the control view's top padding minus 6;
        // rePaddingMapControlView set that padding to a third of the height plus 6, so the
        // panorama goes back to a third.
        isPanoramaFullScreen = isChecked;
        if (isChecked) {
            LinearLayout.LayoutParams fullLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);//parent全屏
            mPanoramaView.setLayoutParams(fullLayoutParams);
            bottomParent.setVisibility(View.GONE);
            mBottomPanel.setVisibility(View.GONE);
            mMapControlView.setVisibility(View.GONE);
        } else {
            bottomParent.setVisibility(View.VISIBLE);
            mBottomPanel.setVisibility(View.VISIBLE);
            mMapControlView.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams vLayoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, mMapControlView.getPaddingTop()-6);
            mPanoramaView.setLayoutParams(vLayoutParams);
        }
    }
}
