/*
 * Replays a device's recorded track on a map for a chosen time range. A popup picks the device and
 * a start and end time, either from preset radio buttons or from date dialogs; Confirm resets the
 * map and asks the service proxy for the track, and the reply comes back as an EventBus event in
 * onEventMainThread. On success that handler fills the bottom panel, converts the points on a
 * worker thread in drawTracks, and then requests stop positions, which are drawn as markers. Once
 * both the points and the map are ready, handler message 1 draws the full line, the start and end
 * markers and enables playback, while message 2 totals the distance. Playback is a loop of handler
 * message 0 that moves the seek bar one point per tick; the seek bar listener then moves the car
 * marker and extends the travelled line through update.
 */
package com.fennovel.app.modules.device;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DataString;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.ui.DeviceGroupingBomb;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.DateSelectDialog;
import com.fennovel.app.views.MapControlView;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.app.views.autofittextview.AutofitHelper;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.MyPolylineOptions;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.uiview.UIButton;

/**
 * 轨迹回放
 */
@ContentView(R.layout.device_track_point_activity)
public class DeviceTracePointActivity extends BaseActivity implements OnMapReadyCallback, SlideBottomPanel.OnSilideBottomPanelListener {


    private static final double DISTANCE = 0.0001;
    /**
     * Request code for the device picker started from the popup's device field; onActivityResult
     * only acts on results that carry this code.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 65;
    private TextView mDeviceTV;
    private View mView;
    private Map mMap;
    @ViewInject(R.id.change_time)
    TextView changeTime;
    /**
     * Guards the preset radio group listener. It is false while a date dialog writes its pick, so
     * the clearCheck call made there does not overwrite the chosen times with a preset range.
     */
    private boolean shouldChangeTime = true;
    @ViewInject(R.id.map_and_panorama)
    View mBgView;
    /**
     * Start and end flag markers are placed by handler message 1 at the first and last converted
     * point, using the two descriptors below.
     */
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyBitmapDescriptor mStart = new MyBitmapDescriptor(R.drawable.track_marker_start);
    private MyBitmapDescriptor mEnd = new MyBitmapDescriptor(R.drawable.track_marker_end);
    @ViewInject(R.id.device_segment_addr1)
    TextView mAddr1;
    @ViewInject(R.id.device_segment_addr2)
    TextView mAddr2;
    @ViewInject(R.id.device_segment_date1)
    TextView mDate1;
    @ViewInject(R.id.device_segment_date2)
    TextView mDate2;
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAllDistance;
    /**
     * mLineOverlay is the full-track polyline that the show and hide button toggles. mLineOverlay2
     * is the part already travelled during playback, rebuilt by update as the seek bar moves.
     */
    private MyPolyline mLineOverlay, mLineOverlay2;
    private String mSelectDate;
    /**
     * Colour shared by both polylines, read from resources in initView.
     */
    private int mTrackColor;
    private String mSelectTime;
    @ViewInject(R.id.track_hint)
    TextView mTrackHint;
    @ViewInject(R.id.track_hint_device_name)
    TextView mNameHint;
    @ViewInject(R.id.main_home_foot_orbit)
    UIButton btReplay;
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel mBottomPanel;
    @ViewInject(R.id.tv_speed)
    TextView textSpeed;
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView tvAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Vehicle icon name used to build the car image URL in update; onActivityResult can
        // replace it with the picked device's icon.
        mIcon = getIntent().getStringExtra("icon");
        // Registration is paired with unregister in onDestroy; service replies arrive in
        // onEventMainThread.
        EventBus.getDefault().register(this);
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        // onMapReady sets mIsMapInit, which decides whether drawTracks or onMapReady itself starts
        // the first draw.
        mMap.setOnMapReadyCallback(this);
        // initDatas must come first because initView builds the popup from mStartTime, mEndTime,
        // mImei and mDeviceName.
        initDatas();
        initView();
    }

    /**
     * Looks up the four preset range buttons inside the inflated popup view, so mView must already
     * be inflated. It sets their localized labels and lets AutofitHelper shrink the text to fit.
     */
    private void initRadioButton() {
        last_week = (RadioButton) mView.findViewById(R.id.common_layout_radi1);
        this_week = (RadioButton) mView.findViewById(R.id.common_layout_radi2);
        yesterday = (RadioButton) mView.findViewById(R.id.common_layout_radi4);
        today = (RadioButton) mView.findViewById(R.id.common_layout_radi5);
        this_week.setText(mLanguageUtil.getString("common_thisweek"));
        yesterday.setText(mLanguageUtil.getString("common_yesterday"));
        today.setText(mLanguageUtil.getString("common_today"));
        last_week.setText(mLanguageUtil.getString("common_lastweek"));
        AutofitHelper.create(last_week);
        AutofitHelper.create(this_week);
        AutofitHelper.create(yesterday);
        AutofitHelper.create(today);
    }

    RadioButton last_week, this_week, yesterday, today;

    /**
     * Sets the default range: the start is getYesDate(0) with " 00:00" appended, and the end is
     * getTodayData. Device identity comes from the "imei" and "devicename" extras, so the
     * launching intent must carry extras.
     */
    private void initDatas() {
        mDataString = new DataString(this);
        mStartTime = mDataString.getYesDate(0) + " 00:00";
        mEndTime = mDataString.getTodayData();
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
    }

    /**
     * Requests the track for the current range. Times are kept to the minute, so ":00" and ":59"
     * stretch the range to cover whole minutes: a start of "... 08:30" is sent as "... 08:30:00"
     * and an end of "... 09:15" as "... 09:15:59". With no network it shows a toast and sends
     * nothing, and it sends nothing while the IMEI or either time is empty.
     */
    private void getTrackByTime() {
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        if (!mImei.isEmpty() && !mStartTime.isEmpty() && !mEndTime.isEmpty()) {
            mSProxy.Method("TrackByTime", mImei, mStartTime + ":00", mEndTime + ":59");
        }

    }

    /**
     * Accepts a range only when the end is strictly after the start and at most 7 * 24 * 60 * 60 *
     * 1000 = 604,800,000 later, which is seven days if dateStr2Long yields milliseconds. Equal
     * times give zero and are rejected. The product stays within int range, so it does not
     * overflow.
     */
    private boolean checkTime(String pStart, String pEnd) {
        long start = DateToStringUtils.dateStr2Long(pStart);
        long end = DateToStringUtils.dateStr2Long(pEnd);
        long time = end - start;
        if (time > 0 && time <= 7 * 24 * 60 * 60 * 1000) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Asks for the stop positions over the same widened range as getTrackByTime. The last argument
     * is "googleMap" when Constant.MAP_TYPE is "google" and "baiduMap" otherwise.
     * onEventMainThread calls it only after a successful track reply.
     */
    private void getStopPosition() {
        if (Functions.getNetworkState(this) == 0) {
            showToast(mLanguageUtil.getString("protocol_network_none"));
            return;
        }
        if (!mImei.isEmpty() && !mStartTime.isEmpty() && !mEndTime.isEmpty()) {
            mSProxy.Method("GetStopFlag", mImei, mStartTime + ":00", mEndTime + ":59", Constant.MAP_TYPE.equals("google") ? "googleMap" : "baiduMap");
        }

    }

    /**
     * Times use the "yyyy-MM-dd HH:mm" shape that the dialogs build with addZero; getTrackByTime
     * and getStopPosition add the seconds.
     */
    private String mStartTime = "";
    private String mEndTime = "";
    private String mImei = "";
    private String mDeviceName = "";
    private PopupWindow mPopupWindow;
    /**
     * Makes the range popup open by itself only on the first focus change, once the window can
     * host it.
     */
    private boolean isFirst = true;
    private DataString mDataString;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A PopupWindow needs an attached window to show, so the first automatic show waits for
        // focus rather than running in onCreate.
        if (isFirst) {
            isFirst = false;
            showDataCheck();
        }
    }

    /**
     * Shows the range popup at the bottom, raised by the part of the decor view that the visible
     * frame leaves out. For example, with a decor height of 1920 and a visible bottom of 1800, the
     * popup sits 120 pixels up. It relies on initDataWindow having created mPopupWindow.
     */
    private void showDataCheck() {
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int winHeight = getWindow().getDecorView().getHeight();
        mPopupWindow.setOutsideTouchable(false);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        mPopupWindow.showAtLocation(getNavigation(), Gravity.BOTTOM, 0, winHeight - rect.bottom);
    }

    /**
     * Sets localized labels, builds the range popup, and wires the seek bar and play checkbox.
     * Both controls start disabled; handler message 1 enables them once points exist, which keeps
     * mPoints.get(0) below from running on an empty list.
     */
    private void initView() {
        mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
        tvAddress.setText(mLanguageUtil.getString("misc_wheeldate_date"));
        textSpeed.setText(mLanguageUtil.getString("main_device_detail_speed"));
        changeTime.setText(mLanguageUtil.getString("check_select_date"));
        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
        mAllDistance.setText(mLanguageUtil.getString("main_device_detail_distance"));
        btReplay.setText(mLanguageUtil.getString("device_trace_play_text"));

        initDataWindow();
        mTrackHint.setText(String.format(mLanguageUtil.getString("check_fence_playback_hint"), mStartTime, mEndTime));
        mNameHint.setText((mDeviceName == null) ? mImei : mDeviceName);
        mBottomPanel.setOnSilideBottomPanelListener(this);
        mTrackColor = activity.getResources().getColor(R.color.common_mark_my_text);
        mTrackBar.setEnabled(false);
        mTrackBar.setOnSeekBarChangeListener(mSeekBarChangeListener);
        mPlay.setEnabled(false);
        mPlay.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // mIsplay is what keeps the message-0 loop going; unchecking also removes any
                // pending tick.
                mIsplay = isChecked;
                if (isChecked) {
                    // Starting from the first point hides the full line and throws away the
                    // travelled line, so the replay draws the path again from scratch.
                    if (mTrackBar.getProgress() == 1) {
                        showTraceLine(false);
                        if (mLineOverlay2 != null) {
                            mLineOverlay2.remove();
                            mLineOverlay2 = null;
                        }
                    }

                    // At either end the camera jumps back to the first point, two levels below
                    // maximum zoom. From the end, progress is reset to 1 so the replay starts over
                    // rather than stopping at once.
                    if (mTrackBar.getProgress() == 1 || mTrackBar.getProgress() == MAX) {
                        MyLatLng pStartLatLng = mPoints.get(0);
                        mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(pStartLatLng, mMap.getMaxZoomLevel() - 2));
                    }
                    if (mTrackBar.getProgress() == MAX)
                        mTrackBar.setProgress(1);
                    sendMessage(mHandler, 0);
                } else {
                    mHandler.removeMessages(0);
                }
            }
        });
    }

    /**
     * Inflates the range popup and wires its controls. The start and end text fields hold the
     * pending range; only Confirm copies them into mStartTime and mEndTime, apart from the start
     * dialog, which writes mStartTime at once.
     */
    private void initDataWindow() {
        mView = LayoutInflater.from(this).inflate(R.layout.device_trace_foot_layout, null);
        mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        initRadioButton();
        initWidget();
        mDeviceTV = (TextView) mView.findViewById(R.id.device_trace_choose_text);
        final TextView mStartTimeTV = (TextView) mView.findViewById(R.id.device_search_text);
        final TextView mEndTimeTV = (TextView) mView.findViewById(R.id.device_trace_end_text);
        TextView mConfirm = (TextView) mView.findViewById(R.id.device_trace_button_tv_left);
        TextView mCancle = (TextView) mView.findViewById(R.id.device_trace_button_tv_right);
        final RadioGroup mRg = (RadioGroup) mView.findViewById(R.id.common_layout_group);
        mStartTimeTV.setText(mStartTime);
        mEndTimeTV.setText(mEndTime);
        mRg.check(R.id.common_layout_radi5);
        mDeviceTV.setText((mDeviceName == null) ? mImei : mDeviceName);
        // All values are month, day, hour and minute as strings padded by addZero, giving the same
        // minute format that getTrackByTime extends.
        mSelectTime = String.format(mLanguageUtil.getString("check_fence_playback_hint"), mStartTime, mEndTime);
        mStartTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateSelectDialog mDateSelectDialog = new DateSelectDialog(DeviceTracePointActivity.this);
                mDateSelectDialog.setBirthdayListener(new DateSelectDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String min) {
                        // Cleared before clearCheck because clearing the radio group fires its
                        // listener. With the flag off, that listener leaves the picked time alone.
                        // The dismiss listener sets it back to true.
                        shouldChangeTime = false;
                        mRg.clearCheck();
                        mSelectDate = String.format("%s-%s-%s %s:%s", year, addZero(month), addZero(day), addZero(hour), addZero(min));
                        // The start pick is not compared with the end field; only the end dialog
                        // checks the order.
                        mStartTime = mSelectDate;
                        mStartTimeTV.setText(mStartTime);
                        mDateSelectDialog.dismiss();
                    }
                });
                mDateSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shouldChangeTime = true;
                    }
                });
                mDateSelectDialog.show();
            }
        });
        mEndTimeTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final DateSelectDialog mDateSelectDialog = new DateSelectDialog(DeviceTracePointActivity.this);
                mDateSelectDialog.setBirthdayListener(new DateSelectDialog.OnBirthListener() {
                    @Override
                    public void onClick(String year, String month, String day, String hour, String min) {
                        mSelectDate = String.format("%s-%s-%s %s:%s", year, addZero(month), addZero(day), addZero(hour), addZero(min));
                        // The picked time is compared with the start field. A start later than the
                        // end keeps the dialog open and shows an error.
                        if (DateToStringUtils.dateStr2Long(mStartTimeTV.getText().toString()) > DateToStringUtils.dateStr2Long(mSelectDate)) {
                            showToast(mLanguageUtil.getString("views_date_select_erro"));
                        } else {
                            // Same guard as the start dialog: the radio group is cleared without
                            // applying a preset. mEndTime stays unchanged until Confirm.
                            shouldChangeTime = false;
                            mRg.clearCheck();
                            mEndTimeTV.setText(mSelectDate);
                            mDateSelectDialog.dismiss();
                        }
                    }
                });
                mDateSelectDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        shouldChangeTime = true;
                    }
                });
                mDateSelectDialog.show();
            }
        });
        mConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm makes the fields the active range and resets all playback state before
                // the new request. Playback and the seek bar are disabled again until handler
                // message 1 runs for the new data.
                mStartTime = mStartTimeTV.getText().toString();
                mEndTime = mEndTimeTV.getText().toString();
                mTrackHint.setText(String.format(mLanguageUtil.getString("check_fence_playback_hint"), mStartTime, mEndTime));
                mPlay.setChecked(false);
                mPlay.setEnabled(false);
                mTrackBar.setEnabled(false);
                mPopupWindow.dismiss();
                // Clearing the same list object that a running drawTracks captured makes its
                // posted result empty, so that result is dropped instead of mixing old points into
                // the new ones.
                mTracks.clear();
                mMap.clear();
                if (mLineOverlay != null) {
                    // mMap.clear has removed the overlays from the map. Nulling the references
                    // makes showTraceLine and update create fresh ones instead of reusing removed
                    // objects.
                    mLineOverlay = null;
                }
                if (mPointsLine != null && mPointsLine.size() > 0) {
                    mPointsLine.clear();
                }
                if (mPoints != null && mPoints.size() > 0) {
                    mPoints.clear();
                }
                // A null car marker makes the next update call build the car and heading markers
                // again.
                mMarkerCar = null;
                showProgressDialog(mLanguageUtil.getString("common_loading"));
                getTrackByTime();
            }
        });
        mCancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mPopupWindow.dismiss();
            }
        });

        mDeviceTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picked device comes back through onActivityResult with REQUESTCODE.
                startActivity(DeviceGroupingBomb.class, REQUESTCODE);
            }
        });
        mRg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Applies a preset only when the user tapped a radio button. When getPresetRange
                // returns null, the current times are kept and just written back to the fields.
                if (shouldChangeTime) {
                    String[] vRange = mDataString.getPresetRange(checkedId);
                    if (vRange != null) {
                        mStartTime = vRange[0];
                        mEndTime = vRange[1];
                    }
                    mStartTimeTV.setText(mStartTime);
                    mEndTimeTV.setText(mEndTime);
                }
            }
        });

    }

    /**
     * Sets the localized OK and Cancel labels on the popup buttons; it needs mView to be inflated
     * first.
     */
    private void initWidget() {
        TextView textConfirm = (TextView) mView.findViewById(R.id.device_trace_button_tv_left);
        TextView textCancel = (TextView) mView.findViewById(R.id.device_trace_button_tv_right);
        textConfirm.setText(mLanguageUtil.getString("common_ok"));
        textCancel.setText(mLanguageUtil.getString("common_cancel_text"));
    }

    /**
     * One click handler, bound to the listed view ids, dispatches on the id of the clicked view.
     */
    @OnClick({R.id.device_show_or_hide_track, R.id.main_home_foot_orbit, R.id.progress_tv, R.id.device_track_share_foot_arrow_down, R.id.change_time})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.change_time:
                showDataCheck();
                break;
            case R.id.device_show_or_hide_track:
                // Does nothing until the full line has been drawn once by handler message 1.
                if (mLineOverlay != null) {
                    boolean isShow = !mLineOverlay.isVisible();
                    showTraceLine(isShow);
                }
                break;
            case R.id.device_track_share_foot_arrow_down:
                if (mBottomPanel.isPanelShowing()) {
                    mBottomPanel.hidePanel();
                } else {
                    mBottomPanel.displayPanel();
                }
                break;
            case R.id.main_home_foot_orbit:
                // Replay restarts from the first point. Pending ticks are removed before a new one
                // is sent, so only one message-0 loop runs at a time.
                if (mPoints.size() > 0) {
                    mIsplay = true;
                    mPlay.setChecked(mIsplay);
                    MyLatLng pStartLatLng = mPoints.get(0);
                    mMap.moveCamera(new MyCameraUpdate().newLatLngZoom(pStartLatLng, mMap.getMaxZoomLevel() - 2));
                    mTrackBar.setProgress(1);
                    mHandler.removeMessages(0);
                    sendMessage(mHandler, 0);
                }
                break;
            case R.id.progress_tv:
                // Speed cycles slow (0) to middle (150) to fast (300) and back to slow. The flag
                // makes the next tick recompute the delay as 1000 minus mSpeed: 1000, 850 or 700
                // ms per point.
                isSpeedChange = true;
                switch (mSpeed) {
                    case 150:
                        mSpeed = 300;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_fast"));
                        break;
                    case 0:
                        mSpeed = 150;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_middle"));
                        break;
                    case 300:
                        mSpeed = 0;
                        mSpeedLevl.setText(mLanguageUtil.getString("common_slow"));
                        break;
                }
                break;
        }
    }

    /**
     * Shows or hides the full-track polyline and swaps the button label. The line is built lazily
     * from mPointsLine at width 8 on first show; after that only its visibility changes, until
     * Confirm or an empty reply nulls the reference.
     */
    private void showTraceLine(boolean pBoolean) {
        if (pBoolean) {
            if (mLineOverlay == null) {
                MyPolylineOptions ooPolyline = new MyPolylineOptions().width(8).color(mTrackColor).addAll(mPointsLine);
                mLineOverlay = mMap.addPolyline(ooPolyline);
            } else {
                mLineOverlay.setVisible(true);
            }
            mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_hdit_text"));
        } else {
            if (mLineOverlay != null)
                mLineOverlay.setVisible(false);
            mShowOrhideTrack.setText(mLanguageUtil.getString("device_trace_display_text"));
        }
    }

    /**
     * Pads single-digit numbers for the date format: "7" becomes "07", while "07" and "12" stay
     * unchanged. Integer.parseInt throws NumberFormatException on a non-numeric string.
     */
    public String addZero(String pTime) {
        if (Integer.parseInt(pTime) < 10 && !pTime.startsWith("0")) {
            return "0" + pTime;
        } else {
            return pTime;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the device picker is handled. The new IMEI, name and icon
        // are used by the next Confirm. A null or empty name falls back to the IMEI in both
        // labels.
        if (REQUESTCODE == requestCode && resultCode == RESULT_OK) {
            OrganizeDetail vDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");
            if (vDetail != null) {
                mImei = vDetail.imei;
                mDeviceName = vDetail.deviceName;
                mIcon = vDetail.vehicleIcon;
                mDeviceTV.setText(((mDeviceName == null || mDeviceName.isEmpty()) ? mImei : mDeviceName));
                mNameHint.setText(((mDeviceName == null || mDeviceName.isEmpty()) ? mImei : mDeviceName));
            }
        }
    }

    /**
     * Seek positions are 1 to MAX, and position p shows mPoints[p - 1]. Every progress change,
     * from the user or from the message-0 loop, goes through here to update the labels and the car
     * marker.
     */
    SeekBar.OnSeekBarChangeListener mSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (isFinishing())
                return;
            // Position 0 has no point, so it is pushed to 1. That call fires this listener again
            // with 1.
            if (progress < 1)
                seekBar.setProgress(1);
            else {
                // Reaching the last point ends playback. Unchecking mPlay sets mIsplay to false
                // through its listener, so the loop stops on its next tick.
                if (progress == MAX) {
                    mHandler.removeMessages(0);
                    mPlay.setChecked(false);
                }
                // The point stores the index of its Track, set in drawTracks, so the matching
                // speed and time can be read.
                Track vTrack = mTracks.get(mPoints.get(progress - 1).getTrackIndex());
                // The first and last positions always show zero speed. This writes into the Track
                // object itself, so the shown value stays zero later too.
                if (progress == 1 || progress == MAX)
                    vTrack.gpsSpeed = "0KM";
                mDeviceSpeed.setVisibility(View.VISIBLE);
                // speedType "0" shows the formatted GPS speed. "1", "2" and "3" show fixed labels,
                // and any other value leaves the previous text.
                if (!vTrack.speedType.equals("0")) {
                    switch (vTrack.speedType) {
                        case "1":
                            mDeviceSpeed.setText(mLanguageUtil.getString("common_normal"));
                            break;
                        case "2":
                            mDeviceSpeed.setText(mLanguageUtil.getString("common_faster"));
                            break;
                        case "3":
                            mDeviceSpeed.setText(mLanguageUtil.getString("common_no"));
                            break;
                    }
                } else {
                    mDeviceSpeed.setText(String.format(mLanguageUtil.getString("item_distance_text"), vTrack.gpsSpeed));
                }
                mShowDate.setText(vTrack.gpsTime);
                update(progress, 0);
            }
        }
    };

    @ViewInject(R.id.progress_tv)
    TextView mSpeedLevl;

    @ViewInject(R.id.playback_sb)
    SeekBar mTrackBar;

    @ViewInject(R.id.play)
    CheckBox mPlay;

    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mShowDate;

    @ViewInject(R.id.device_show_or_hide_track)
    TextView mShowOrhideTrack;

    @ViewInject(R.id.device_track_share_foot_arrow_down)
    CheckBox mArrow;

    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;

    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;
    /**
     * Milliseconds subtracted from mTime to get the tick delay; the click handler cycles it
     * through 0, 150 and 300.
     */
    int mSpeed = 0;

    private final int MIN = 1;
    /**
     * Number of converted points, set by drawTracks. It is the seek bar maximum and the last
     * playback position, and it stays 0 until data arrives, which onMapReady uses as its test.
     */
    private int MAX = 0;
    /**
     * isSpeedChange makes the next tick recompute mPlus. isPuse is true between onPause and
     * onResume and makes onEventMainThread ignore events.
     */
    private boolean isSpeedChange = true, isPuse = false;
    private final int mTime = 1000;
    /**
     * Current delay between playback ticks, starting at 1000 ms.
     */
    private int mPlus = 1000;
    private boolean mIsMapInit;

    /**
     * Adds one stop marker per track that has a non-zero latitude and longitude. Entries with a
     * zero in either are skipped. Markers are kept in mMarkers.
     */
    private void drawStopPosition(List<Track> pTracks) {
        for (Track vTrack : pTracks) {
            if (vTrack.lat == 0 || vTrack.lng == 0)
                continue;
            MyLatLng vLatLng = new MyLatLng(vTrack.lat, vTrack.lng);
            MyMarkerOptions ooA = new MyMarkerOptions().position(vLatLng).icon(mStop);
            MyMarker vMarker = mMap.addMarker(ooA);
            mMarkers.add(vMarker);
        }
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("device_trace_display_track"));
        mNavigation.setShowBackButton(false);
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }
        mMap.location(GlobalData.getLatLng());

        // If points were converted before the map was ready, drawTracks skipped the draw, so it is
        // started here. Setting mIsMapInit afterwards lets later drawTracks calls start it
        // themselves.
        if (MAX != 0) {
            mTrackBar.setProgress(1);
            mHandler.sendEmptyMessageDelayed(1, 1000);
            mHandler.sendEmptyMessage(2);
        }
        mIsMapInit = true;
        mDescriptor = BitmapDescriptorFactory.fromResource(R.drawable.arrow_icon);
    }

    private BitmapDescriptor mDescriptor;
    private List<Track> mTracks = new ArrayList<>();
    private List<MyLatLng> mPoints = new ArrayList<>();
    private List<MyLatLng> mPointsLine = new ArrayList<>();
    private List<MyMarker> mMarkers = new ArrayList<>();
    private int mDistance;
    private MyMarker mMarkerCar, mMarkerAngle;
    private String mIcon;

    /**
     * Created on the main thread without a looper argument, so it runs on the main looper.
     * drawTracks relies on this to post its results back to the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinishing())
                return;
            switch (msg.what) {
                case 0:
                    // Each tick moves the seek bar one point, and the seek bar listener then calls
                    // update. The next tick is scheduled with mPlus. The loop ends on the first
                    // tick that finds mIsplay false.
                    if (mIsplay && !isFinishing()) {
                        mTrackBar.setProgress(mTrackBar.getProgress() + 1);
                        if (isSpeedChange) {
                            isSpeedChange = false;
                            mPlus = mTime - mSpeed;
                        }
                        sendEmptyMessageDelayed(0, mPlus);
                    }
                    break;
                // 这个状态在初始化的时候使用
                case 1:
                    // The bottom padding is the panel title height minus the play button height,
                    // so the map is not hidden behind the panel. The calls below assume mPoints is
                    // not empty; both senders only post this message after at least two points
                    // were added.
                    mTrackBar.setMax(MAX);
                    mBgView.setPadding(0, 0, 0, (int) mBottomPanel.getTitleHeight() - mPlay.getHeight());
                    showTraceLine(true);
                    // Fits the camera to all points only once the map has a projection.
                    if (mMap.getProjection().mProjection != null)
                        mMap.setCenter(mPoints);

                    MyMarkerOptions ooAStart = new MyMarkerOptions().position(mPoints.get(0)).icon(mStart);
                    mMarkerStart = mMap.addMarker(ooAStart);
                    MyMarkerOptions ooAEnd = new MyMarkerOptions().position(mPoints.get(mPoints.size() - 1)).icon(mEnd);
                    mMarkerEnd = mMap.addMarker(ooAEnd);
                    mPlay.setEnabled(true);
                    mTrackBar.setEnabled(true);
                    break;
                // 计算距离
                case 2:
                    getDistance();
                    break;
            }
        }
    };

    /**
     * Sums the distances between consecutive points: n points give n - 1 segments, and the first
     * pass only supplies the earlier point. The total replaces the value refreshBottomData put in
     * the same label.
     */
    private void getDistance() {
        double vDistance = 0;
        for (int i = 0; i < mPointsLine.size(); i++) {
            if (i > 0) {
                MyLatLng vMylatlng1 = mPointsLine.get(i - 1);
                MyLatLng vMylatlng2 = mPointsLine.get(i);
                vDistance += mMap.getDistance(vMylatlng1.mLatLng, vMylatlng2.mLatLng);
            }
        }
        mAllDistance.setText(String.format(mLanguageUtil.getString("check_track_all_distance"), vDistance));
    }

    /**
     * progress is 1-based, the same as the seek bar. The first call creates the car markers. Later
     * calls move them and redraw the travelled line. Both paths then pan the camera when the point
     * leaves the map view.
     */
    public void update(int progress, int pAngle1) {
        MyLatLng vLatLng = mPoints.get(progress - 1);
        if (mMarkerCar == null) {
            // Icon URL is ICON_HOST + "locus_" + icon name, or "other" when the name is empty,
            // then "_3.png" for screens wider than 720 pixels and "_2.png" otherwise. For example,
            // icon "x" on a 1080-wide screen gives "locus_x_3.png".
            StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST).append("locus_").append(mIcon.isEmpty() ? "other" : mIcon);
            if (GlobalData.mScreenWidth > 720) {
                vUrl.append("_3.png");
            } else
                vUrl.append("_2.png");
            // A background marker and the car marker are both anchored at their centre, so they
            // overlap exactly at the point.
            mCarAngle = new MyBitmapDescriptor(R.drawable.car_backgroud);
            MyMarkerOptions ooAngle = new MyMarkerOptions().position(vLatLng).icon(mCarAngle);
            mMarkerAngle = mMap.addMarker(ooAngle);
            mMarkerAngle.mMarker.setAnchor(0.5f, 0.5f);
            final View vView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_track_marker,
                    null);
            final ImageView vImg = (ImageView) vView.findViewById(R.id.view_track_img);
            // The car marker first uses the layout before the remote image is loaded. Once the
            // image arrives, a new descriptor is built from the updated view and set on the
            // marker.
            mCar = new MyBitmapDescriptor(vView);
            MyMarkerOptions ooAStart = new MyMarkerOptions().position(vLatLng).icon(mCar);
            mMarkerCar = mMap.addMarker(ooAStart);
            mMarkerCar.mMarker.setAnchor(0.5f, 0.5f);

            getImageLoaderHelper().loadImage(vUrl.toString(), vImg, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    vImg.setImageBitmap(bitmap);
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
            mMarkerAngle.setPosition(vLatLng);
            mMarkerAngle.setRotation(0);
            // subList is a live view of the first progress points; it is only drawn when it has at
            // least two points. The existing travelled line gets new points instead of being
            // recreated.
            List<MyLatLng> vPointsLine = mPoints.subList(0, progress);
            if (vPointsLine != null && vPointsLine.size() > 1) {
                if (mLineOverlay2 == null) {
                    MyPolylineOptions vOoPolyline = new MyPolylineOptions().width(8).color(mTrackColor).addAll(vPointsLine);
                    mLineOverlay2 = mMap.addPolyline(vOoPolyline);
                } else {
                    mLineOverlay2.setPoints(vPointsLine);
                }
            }
        }
        // Only when the map has a projection: a point outside the map view bounds makes the camera
        // glide to it.
        if (mMap.getProjection().mProjection != null) {
            Point vPoint = mMap.getProjection().toScreenLocation(vLatLng);
            if (isOutScreen(vPoint)) {
                mMap.animateCamera(new MyCameraUpdate().newLatLng(vLatLng));
                log("-------oooo");
            }
        }
    }


    /**
     * A point counts as off screen when it lies left of or above 0, or beyond the map view's width
     * or height. Points exactly on the right or bottom edge still count as inside.
     */
    private boolean isOutScreen(Point pPoint) {
        View vView = mMap.mMapView;
        if (pPoint.x < 0 || pPoint.y < 0 || pPoint.x > vView.getWidth() || pPoint.y > vView.getHeight()) {
            return true;
        }
        return false;
    }

    /**
     * 画轨迹
     */
    private void drawTracks() {
        // Converts a copy of the tracks off the main thread and fills the point lists on the main
        // thread. mPoints and mPointsLine hold the same converted positions, and only mPoints
        // records the track index.
        final List<Track> vSource = mTracks;
        // The copy is what the worker reads, while vSource keeps the list reference that the
        // posted check compares with mTracks.
        final List<Track> vTracks = new ArrayList<>(mTracks);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<MyLatLng> vPoints = new ArrayList<>();
                final List<MyLatLng> vPointsLine = new ArrayList<>();
                for (int i = 0; i < vTracks.size(); i++) {
                    Track vTrack = vTracks.get(i);
                    MyLatLng start = new MyLatLng(vTrack.lat, vTrack.lng);
                    // Each raw track position goes through gpsConversion before it is stored, so
                    // both lists hold converted coordinates.
                    start = start.gpsConversion(start);
                    vPoints.add(start.setTrackIndex(i));
                    vPointsLine.add(start);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Points from a data set that was cleared or replaced meanwhile are dropped.
                        if (vSource != mTracks || vSource.isEmpty())
                            return;
                        mPoints.addAll(vPoints);
                        mPointsLine.addAll(vPointsLine);
                        // MAX becomes the number of converted points, so seek positions run from 1
                        // to the point count.
                        MAX = mPoints.size();
                        if (mPoints.size() < 2) {
                            showToast(mLanguageUtil.getString("device_trace_less_two_points"));
                            return;
                        }

                        // Without a ready map, onMapReady starts the draw later because MAX is now
                        // non-zero.
                        if (mIsMapInit) {
                            mTrackBar.setProgress(1);
                            mHandler.sendEmptyMessageDelayed(1, 1000);
                            mHandler.sendEmptyMessage(2);
                        }
                    }
                });

            }
        }).start();


    }

    /**
     * 刷新底部
     */
    public void refreshBottomData() {
        // Needs at least two tracks. The first and last tracks supply the start and end address
        // and time. mDistance / 1000 is integer division, so 2500 shows as "2". Handler message 2
        // later writes the computed total over this label.
        if (mTracks.size() > 1) {
            mAllDistance.setText(String.format(mLanguageUtil.getString("check_fence_all_speed"), "" + mDistance / 1000));
            mAddr1.setText(mTracks.get(0).addr);
            mAddr2.setText(mTracks.get(mTracks.size() - 1).addr);
            mDate1.setText(mTracks.get(0).gpsTime);
            mDate2.setText(mTracks.get(mTracks.size() - 1).gpsTime);
            mDeviceSpeed.setVisibility(View.GONE);
            mShowDate.setText(mTracks.get(0).gpsTime);
            mBottomPanel.showPanelTitle();
            // An empty stored address is looked up from the coordinates. The callback fills the
            // label whenever the lookup returns.
            if (mTracks.get(0).addr.isEmpty()) {
                MyLatLng endLatLng = new MyLatLng(mTracks.get(0).lat, mTracks.get(0).lng);
                Map.getAddress(this, endLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        mAddr1.setText(pAddress);
                    }
                });
            }
            if (mTracks.get(mTracks.size() - 1).addr.isEmpty()) {
                MyLatLng endLatLng = new MyLatLng(mTracks.get(mTracks.size() - 1).lat, mTracks.get(mTracks.size() - 1).lng);
                Map.getAddress(this, endLatLng, new OnGetAddressCallback() {
                    @Override
                    public void onGetAddress(String pAddress) {
                        mAddr2.setText(pAddress);
                    }
                });
            }
        } else {
            showToast(mLanguageUtil.getString("device_trace_less_two_points"));
        }
    }

    @Override
    public void onPause() {
        // While paused, onEventMainThread ignores events, though EventBus is still registered.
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
        // Stops the playback loop and any pending initial draw, and closes the popup if it is
        // showing, before the map and the EventBus registration are released.
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
        mMap.onDestroy();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View mMapView;
    private MyBitmapDescriptor mCar;
    private MyBitmapDescriptor mCarAngle;
    private MyBitmapDescriptor mStop = new MyBitmapDescriptor(R.drawable.device_marker_stop);
    private boolean mIsplay;

    /**
     * EventBus delivers events here on the main thread, and this method tells replies apart by
     * flag. A track success with records replaces mTracks with a new list, then fills the panel,
     * converts points and asks for stops. An empty success clears the map and the cached overlays.
     * A non-zero code or a failure flag shows an error toast.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (!isPuse) {
            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("TrackByTime"))) {
                closeProgressDialog();
                if (pEventBusModel.getCode() == 0) {
                    PackageModel<List<Track>> vPackageModel = pEventBusModel.getData();
                    if (!vPackageModel.isNullRecord && vPackageModel.getData().size() > 0) {
                        // Assigning a new list means a drawTracks still running from earlier data
                        // fails its reference check and drops its result.
                        mTracks = vPackageModel.getData();
                        mBottomPanel.showPanelTitle();
                        refreshBottomData();
                        drawTracks();
                        // Stop positions are only requested after a successful track reply, so the
                        // stop markers land on the freshly cleared map.
                        getStopPosition();
                    } else {
                        mBgView.setPadding(0, 0, 0, 0);
                        mBottomPanel.hidePanelTitle();
                        mMap.clear();
                        mMarkerCar = null;
                        mLineOverlay = null;
                        showToast(mLanguageUtil.getString("common_not_data"));
                    }
                } else if (pEventBusModel.getCode() != 0) {
                    showToast(RetCode.getCodeMsg(getApplication(), pEventBusModel.getCode()));
                }
            } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("TrackByTime"))) {
                closeProgressDialog();
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            }

            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetStopFlag"))) {
                PackageModel<List<Track>> vPackageModel = pEventBusModel.getData();
                // Each stop's coordinates are converted in place with gpsConversion, the same
                // conversion as the track points, before the markers are drawn.
                if (pEventBusModel.getCode() == 0 && !vPackageModel.isNullRecord && vPackageModel.getData().size() > 0) {
                    List<Track> vTracks = vPackageModel.getData();
                    if (vTracks != null && vTracks.size() > 0)
                        for (int i = 0; i < vTracks.size(); i++) {
                            Track myTrack = vTracks.get(i);
                            MyLatLng MyLangBD = myTrack.myLatLng().gpsConversion(myTrack.myLatLng());
                            myTrack.lat = MyLangBD.latitude;
                            myTrack.lng = MyLangBD.longitude;
                            vTracks.set(i, myTrack);
                        }
                    drawStopPosition(vTracks);
                }
            } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetStopFlag"))) {

            }

        }
    }

    @Override
    public void onSilideBottomPanel(boolean isPanelShow) {
        // Keeps the arrow checkbox in step with whether the bottom panel is open, whether it
        // opened from the arrow or from a drag.
        mArrow.setChecked(isPanelShow);
    }
}
