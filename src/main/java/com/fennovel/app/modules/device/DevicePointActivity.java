/*
 * Plays back a device's track over a chosen time range. It hosts DevicePointsFragment and shares
 * the range, device and track lists through static fields that other classes read and fill, for
 * example through setDatas and getStopPosition. onCreate reads the intent, sets a default range or
 * the single day in "atDay", then requests "Playback" through ServiceProcessProxy. A bottom popup
 * with preset radio buttons edits mStartTime/mEndTime. Its OK button checks the range, copies it
 * to mRealStartTime/mRealEndTime, tells the ChangeTimeCallBack and queries again. Choosing a
 * device returns through onActivityResult and is passed to the ChangeDeviceCallBack.
 */
package com.fennovel.app.modules.device;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DataString;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.listener.ChangeDeviceCallBack;
import com.fennovel.app.modules.device.listener.ChangeTimeCallBack;
import com.fennovel.app.service.ServiceProcessProxy;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.WaitProgressDialog;
import com.fennovel.app.views.autofittextview.AutofitHelper;
import com.fennovel.app.views.swipbacklayout.SwipeBackLayout;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

@ContentView(R.layout.device_point_activity)
public class DevicePointActivity extends BaseActivity implements SwipeBackLayout.SwipeListener {

	public static final int RESULTCODE = 65;
	/**
	 * This is the request code onActivityResult accepts when a device has been chosen.
	 */
	public static final int REQUESTCODE = 66;
	private DataString mDataString;
	/**
	 * mStartTime/mEndTime hold the range being edited in the popup, and
	 * mRealStartTime/mRealEndTime hold the range last applied. They are kept without seconds:
	 * ":00" and ":59" are added when a request is built.
	 */
	public static String mStartTime = "";
	public static String mEndTime = "";
	public static String mRealStartTime = "";
	public static String mRealEndTime = "";
	public static String mImei = "";
	public static String mIcon = "";
	public static String mDeviceName = "";
	/**
	 * These lists are created in initDatas and filled by setDatas. mTracks holds every point, and
	 * the other three hold one position type each.
	 */
	public static List<Track> mTracks = null;
	public static List<Track> mGpsTracks = null;
	public static List<Track> mWifiTracks = null;
	public static List<Track> mLbsTracks = null;
	/**
	 * These are menu keys in a fixed order: all, GPS, LBS, WiFi.
	 */
	public static ArrayList<String> meunList = null;
	private String mSelectDate;
	private String mSelectTime;
	private boolean shouldChangeTime = true;
	private PopupWindow mPopupWindow;
	public View mView;
	private boolean isPuse = false;
	private boolean isFirst = true;
	private boolean isPoints = false;
	private boolean mIsComfrim = false;
	private String mTripFlag = "";
	private TextView mDeviceTV;
	private int mdays = 60;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * This is static so the static getStopPosition can use the proxy that onCreate obtained.
	 */
	private static ServiceProcessProxy mSProxy;
	/**
	 * Both callbacks are set through the static setters. They must be set before OK is pressed or
	 * a device result comes back, because they are called without a null check.
	 */
	static ChangeTimeCallBack mCgangeTime;
	static ChangeDeviceCallBack mChangedevice;
	private String mIsOBD = "";// 车是否具有OBD功能
	@ViewInject(R.id.change_time)
	TextView textChangeTime;
	@ViewInject(R.id.track_hint)
	TextView mTrackHint;
	@ViewInject(R.id.track_hint_device_name)
	TextView mNameHint;
	private String atDay;
	/**
	 * The static helper exposes this instance's ImageHelper. mOwnImageHelper remembers the one
	 * this instance made, so onDestroy clears the static only if no later instance has replaced
	 * it.
	 */
	public static ImageHelper mImageHelper;
	private ImageHelper mOwnImageHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = getSwipeBackLayout();
		EventBus.getDefault().register(this);
		MainApplication.getInstance().addActivity(this);
		mImageHelper = mOwnImageHelper = new ImageHelper(this);
		try {
			mSProxy = ServiceProcessProxy.getInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// initDatas must run before initView, because initView shows the range and device name
		// that initDatas sets.
		initDatas();
		initView();
		setStatusBar(Color.WHITE);
		pushRootFragment(new DevicePointsFragment());
		// With no "atDay" extra the request uses the full applied range. Otherwise only the day
		// string is sent.
		if (atDay == null) {
			getTrackByTime();
		} else {
			getTrackByTimeNew();
		}
	}

	private void initView() {
		mView = LayoutInflater.from(this).inflate(R.layout.device_trace_foot_layout, null);
		// The popup is built once from the footer layout and shown later by showDataCheck.
		mPopupWindow = new PopupWindow(mView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		initRadioButton();
		initWidget();
		textChangeTime.setText("[点击修改时间]");
		swipeBackLayout.addSwipeListener(this);
		// The non-breaking spaces keep the separator attached to both times when the text wraps.
		mTrackHint.setText(String.format("%s\u00a0至\u00a0%s", mStartTime, mEndTime));
		// This falls back to the IMEI only when the name is null, not when it is empty.
		mNameHint.setText(mDeviceName == null ? mImei : mDeviceName);
	}

	@Override
	public void initNavigationBar() {

		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle("足迹回放");
		getNavigation().setShowRightImage(false);

		getNavigation().setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private boolean isTrueTripFlag() {
		// The comparison ignores case, so only "0" matches, since it has no other case form.
		return mTripFlag.equalsIgnoreCase("0");
	}

	private IMapViewControlCallBack mapViewControlCallBack;

	public interface IMapViewControlCallBack {
		void hideMapView();
	}

	private void hideMapView() {
		// This does nothing when no callback has been registered.
		if (mapViewControlCallBack != null) {
			mapViewControlCallBack.hideMapView();
		}
	}

	RadioButton lastday;
	RadioButton last_week, this_week, yesterday ,today ;
	private void initRadioButton() {
		last_week = (RadioButton) mView.findViewById(R.id.common_layout_radi1);
		this_week = (RadioButton) mView.findViewById(R.id.common_layout_radi2);
		today = (RadioButton) mView.findViewById(R.id.common_layout_radi5);
		yesterday = (RadioButton) mView.findViewById(R.id.common_layout_radi4);

		this_week.setText("THISWEEK");
		yesterday.setText("YESTERDAY");
		today.setText("TODAY");
		last_week.setText("LASTWEEK");

		AutofitHelper.create(last_week);
		AutofitHelper.create(this_week);
		AutofitHelper.create(yesterday);
		AutofitHelper.create(today);
		((RadioGroup) mView.findViewById(R.id.common_layout_group)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A preset only changes the range being edited and the popup labels. Nothing is
				// queried until OK is pressed.
				String[] vRange = mDataString.getPresetRange(checkedId);
				mStartTime = vRange[0];
				mEndTime = vRange[1];
				((TextView) mView.findViewById(R.id.device_search_text)).setText(mStartTime);
				((TextView) mView.findViewById(R.id.device_trace_end_text)).setText(mEndTime);
			}
		});
	}

	/**
	 * The lists are cleared, then every track is copied into mTracks and sorted by posType: "1"
	 * GPS, "2" LBS, "3" WiFi. For example, types 1, 3 and 9 give 3 in mTracks, 1 in GPS and 1 in
	 * WiFi. Type 9 is kept only in mTracks.
	 */
	public static void setDatas(List<Track> pTracks) {

		clearAllDatas();
		mTracks.addAll(pTracks);
		for (Track vTrack : pTracks) {
			switch (vTrack.posType) {
			case "1":
				mGpsTracks.add(vTrack);
				break;
			case "2":
				mLbsTracks.add(vTrack);
				break;
			case "3":
				mWifiTracks.add(vTrack);
				break;
			}
		}
	}

	/**
	 * The null checks let this run before initDatas has created the lists.
	 */
	private static void clearAllDatas() {

		if (mTracks != null)
			mTracks.clear();
		if (mGpsTracks != null)
			mGpsTracks.clear();
		if (mWifiTracks != null)
			mWifiTracks.clear();
		if (mLbsTracks != null)
			mLbsTracks.clear();

	}

	private void initDatas() {
		mTracks = new ArrayList<Track>();
		mGpsTracks = new ArrayList<Track>();
		mWifiTracks = new ArrayList<Track>();
		mLbsTracks = new ArrayList<Track>();
		mDataString = new DataString(this);
		// By default the range runs from getYesDate(0) at 00:00 until getTodayData().
		mStartTime = mDataString.getYesDate(0) + " 00:00";
		mEndTime = mDataString.getTodayData();

		meunList = new ArrayList<String>();
		meunList.add("ALL");
		meunList.add("MAIN_DEVICE_LOCATE_GPS");
		meunList.add("MAIN_DEVICE_LOCATE_LBS");
		meunList.add("MAIN_DEVICE_LOCATE_WIFI");

		mIcon = this.getIntent().getStringExtra("icon");
		// getExtras() is dereferenced directly, so the launching Intent must carry extras.
		mImei = this.getIntent().getExtras().getString("imei");
		mDeviceName = this.getIntent().getExtras().getString("devicename");
		mTripFlag = this.getIntent().getExtras().getString("tripflag");
		mIsOBD = this.getIntent().getExtras().getString("isobd");
		atDay = this.getIntent().getStringExtra("atDay");
		// A day handed in (the card's history) is the range shown; otherwise today until now.
		if (atDay != null) {
			mStartTime = atDay + " 00:00";
			mEndTime = atDay + " 23:59";
		}
		// At start the applied range equals the edited range.
		mRealStartTime = mStartTime;
		mRealEndTime = mEndTime;
		initNavigationBar();
	}

	private void getTrackByTime() {
		// A network state of 0 only shows a toast, and no request is made.
		if (Functions.getNetworkState(this) == 0) {
			showToast("未检测到网络连接！");
		} else {
			StringBuilder builderStart = new StringBuilder();
			// For example, "…00:00" to "…23:59" is sent as "…00:00:00" to "…23:59:59", so the last
			// minute is included.
			builderStart.append(mRealStartTime);
			builderStart.append(":00");

			StringBuilder builderEnd = new StringBuilder();
			builderEnd.append(mRealEndTime);
			builderEnd.append(":59");
			// 添加判断，如果日历选项为空时 ,不请求数据
			if (mImei.isEmpty() || mRealStartTime.isEmpty() || mRealEndTime.isEmpty())
				return;

			mSProxy.Method("Playback", mImei, builderStart.toString(), builderEnd.toString());
			showProgressDialog("正在查询...");
		}
	}

	private void getTrackByTimeNew() {
		if (Functions.getNetworkState(this) == 0) {
			showToast("未检测到网络连接！");
		} else {
			// Only the day string is sent here, not a start and end time.
			mSProxy.Method("Playback", mImei, atDay);
			showProgressDialog("正在查询...");
		}
	}

	/**
	 * 检查时间段是否大于0且不超过 7天
	 */
	private boolean checkTime(String pStart, String pEnd) {
		// Both times are compared as milliseconds, and 7*24*60*60*1000 = 604,800,000 still fits in
		// an int. From 00:00:00 to 23:59:59 six days later is 1 s under the limit and passes.
		// Start and end in the same minute still pass, because ":59" makes the gap 59 s.
		long start = DateToStringUtils.dateStr2Long(pStart);
		long end = DateToStringUtils.dateStr2Long(pEnd);
		long time = end - start;
		if (time > 0 && time <= 7 * 24 * 60 * 60 * 1000) {
			return true;
		}
		return false;
	}

	/** 获取停车点 */
	public static void getStopPosition() {
		// This uses the applied range, not the edited one. The last argument picks "googleMap" or
		// "baiduMap" from Constant.MAP_TYPE.
		if (mImei.isEmpty() || mRealStartTime.isEmpty() || mRealEndTime.isEmpty())
			return;
		mSProxy.Method("GetStopFlag", mImei, mRealStartTime + ":00", mRealEndTime + ":59",
				Constant.MAP_TYPE.equals("google") ? "googleMap" : "baiduMap");
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	public void showDataCheck() {
		Rect rect = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		// The y offset is the decor height below the visible frame. For example, a height of 1920
		// with rect.bottom 1776 raises the popup by 144 px above what covers that strip.
		int winHeight = getWindow().getDecorView().getHeight();
		mPopupWindow.setOutsideTouchable(false);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		// 绘制悬浮窗
		mPopupWindow.showAtLocation(getNavigation(), Gravity.BOTTOM, 0, winHeight - rect.bottom);
	}

	private void initWidget() {
		TextView textConfirm = (TextView) mView.findViewById(R.id.device_trace_button_tv_left);
		TextView textCancel = (TextView) mView.findViewById(R.id.device_trace_button_tv_right);
		textConfirm.setText("OK");
		textCancel.setText("CANCEL");
		textConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The range chosen is queried only when it is longer than 0 and at most 7 days.
				if (!checkTime(mStartTime + ":00", mEndTime + ":59")) {
					showToast(mLanguageUtil.getString("views_date_select_erro"));
					return;
				}
				// The edited range becomes the applied one only after it passes the check, so
				// Cancel leaves the applied range as it was.
				mRealStartTime = mStartTime;
				mRealEndTime = mEndTime;
				mTrackHint.setText(String.format("%s\u00a0至\u00a0%s", mStartTime, mEndTime));
				mPopupWindow.dismiss();
				// The callback is told before the new request is sent.
				mCgangeTime.ChangeTime(true);
				getTrackByTime();
			}
		});
		textCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mPopupWindow.dismiss();
			}
		});
	}

	public void onEventMainThread(EventBusModel pEventBusModel) {
		// Success and failure for "Playback" both only close the progress dialog. No track data is
		// read here.
		if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Playback"))) {

			closeProgressDialog();

		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("Playback"))) {

			closeProgressDialog();

		} else if (pEventBusModel.flag.equals(C.message.getSuccessFlag("Playback"))) {

			closeProgressDialog();

		} else if (pEventBusModel.flag.equals(C.message.getFailureFlag("Playback"))) {

			closeProgressDialog();

		}
	}

	@Override
	public void onPause() {
		isPuse = true;
		super.onPause();
	}

	@Override
	public void onResume() {
		isPuse = false;
		super.onResume();
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		// The static is cleared only if it still points at this instance's helper, so a newer
		// instance's helper survives.
		if (mImageHelper == mOwnImageHelper)
			mImageHelper = null;
		if (mTracks != null) {
		}
		super.onDestroy();
	}

	@OnClick({ R.id.change_time })
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_time:
			showDataCheck();
			break;
		default:
			break;
		}
	}

	@Override
	public void onScrollStateChange(int state, float scrollPercent) {
	}

	@Override
	public void onEdgeTouch(int edgeFlag) {

	}

	@Override
	public void onScrollOverThreshold() {
		// Swiping past the threshold closes the popup so it does not outlive the page being swiped
		// away.
		if (mPopupWindow.isShowing())
			mPopupWindow.dismiss();
	}

	/**
	 * 补位动作
	 * 
	 * @param pTime
	 */
	public String addZero(String pTime) {
		// For example, "7" becomes "07", while "07" and "12" are returned unchanged. Text that is
		// not a number throws NumberFormatException.
		if (Integer.parseInt(pTime) < 10 && !pTime.startsWith("0")) {
			return "0" + pTime;
		}
		return pTime;
	}

	/**
	 * push root fragment
	 * 
	 * @param targetFragment
	 */
	public synchronized void pushRootFragment(BaseFragment targetFragment) {
		if (targetFragment != null) {
			FragmentManager vFm = getSupportFragmentManager();
			FragmentTransaction vFt = vFm.beginTransaction();
			// Replacing, rather than adding, keeps a single root fragment, tagged with its class
			// name.
			vFt.replace(R.id.device_point_fragment_container, targetFragment, targetFragment.getClass().getName());
			vFt.commit();
		}
	}

	public void setIMapViewControlCallBack(IMapViewControlCallBack iMapViewControlCallBack) {
		mapViewControlCallBack = iMapViewControlCallBack;
	}

	/**
	 * 设置时间回调
	 * 
	 * @param iChangeTimeCallBack
	 */
	public static void setChangeTimeCallBack(ChangeTimeCallBack iChangeTimeCallBack) {
		mCgangeTime = iChangeTimeCallBack;
	}

	/**
	 * 设置车辆回调
	 * 
	 * @param iChangeDeviceCallBack
	 */
	public static void setChangeDeviceCallBack(ChangeDeviceCallBack iChangeDeviceCallBack) {
		mChangedevice = iChangeDeviceCallBack;
	}

	private WaitProgressDialog mProgressDialog;

	/** 显示提示对话框 id:字符串ID **/
	@Override
	public void showProgressDialog(final int id) {
		closeProgressDialog();
		// Each show first closes any previous dialog, so only one stays visible.
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, getString(id), false);
	}

	/** 显示提示对话框 **/
	@Override
	public void showProgressDialog(final String id, boolean showbg) {
		closeProgressDialog();
		mProgressDialog = new WaitProgressDialog();
		mProgressDialog.show(this, id, showbg);
	}

	/** 关闭提示对话框 **/
	@Override
	public void closeProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * 打开 Activity
	 * 
	 * @param classObj
	 *            Activity Class
	 */
	@Override
	public void startActivity(Class<?> classObj, int code) {
		startActivity(classObj, null, code);
	}

	/**
	 * 打开 Activity
	 * 
	 * @param classObj
	 *            Activity Class
	 * @param pBundle
	 *            参数
	 */
	@Override
	public void startActivity(Class<?> classObj, Bundle pBundle) {
		startActivity(classObj, pBundle, -1);
	}

	/**
	 * 打开 Activity
	 * 
	 * @param classObj
	 *            Activity Class
	 * @param params
	 *            参数
	 * @param requestCode
	 *            是否根据Code返回数据
	 */
	@Override
	public void startActivity(Class<?> classObj, Bundle params, int requestCode) {
		Intent intent = new Intent(this, classObj);
		if (params != null)
			intent.putExtras(params);
		// A negative code, such as the -1 passed by the Bundle overload, starts the activity
		// without expecting a result.
		if (requestCode >= 0) {
			startActivityForResult(intent, requestCode);
		} else {
			startActivity(intent);
		}
	}

	/**
	 * activity 回调
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to REQUESTCODE is handled. A missing "OrganizeDetail" extra
		// leaves the current device unchanged.
		if ((REQUESTCODE == requestCode) && (resultCode == RESULT_OK)) {
			OrganizeDetail vDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");
			if (vDetail == null)
				return;
			mImei = vDetail.imei;
			mDeviceName = vDetail.deviceName;
			mIcon = vDetail.vehicleIcon;
			if (mDeviceTV != null)
				mDeviceTV.setText((mDeviceName != null && !mDeviceName.isEmpty()) ? mDeviceName : mImei);
			// The label is the device name when it is non-empty, otherwise the IMEI. The callback
			// below receives the same label.
			mNameHint.setText((mDeviceName != null && !mDeviceName.isEmpty()) ? mDeviceName : mImei);
			if (mDeviceName == null || mDeviceName.isEmpty()) {
				mChangedevice.ChangeDevice(mImei);
			} else {
				mChangedevice.ChangeDevice(mDeviceName);
			}

		}
	}

	/**
	 * These are the timestamps of the last three calls, oldest first.
	 */
	private final long[] mHits = new long[3];

	/**
	 * 判断是否频繁点击
	 * 
	 * @return
	 */
	public boolean isFrequentClick() {
		// 每次获得当前时间之前 ,把原来位置的值都移动一位,然后把最新的时间放到末尾
		System.arraycopy(mHits, 1, mHits, 0, mHits.length - 1);
		mHits[mHits.length - 1] = SystemClock.uptimeMillis();
		// For example, calls at 10000, 10800 and 11500 ms give 11500 − 10000 = 1500, which is
		// under 3000, so the result is true. Until three calls have been made, the oldest slot is
		// still 0.
		return (mHits[mHits.length - 1] - mHits[0]) < 3 * 1000;
	}
}
