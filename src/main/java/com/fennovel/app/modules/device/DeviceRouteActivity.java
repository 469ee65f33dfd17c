/*
 * Shows a device's history of route segments in a pull-to-refresh list, either paged from the
 * newest or limited to one chosen day. onCreate reads the device extras and registers on EventBus,
 * then initview wires the views and starts the first load with PageHelper.reset() and nextPage().
 * Requests go out from onNextPage, the PageHelper listener callback, and the replies come back as
 * EventBus events in onEventMainThread, which fills the adapter and reports the page to
 * PageHelper. The flag mIsSelectDate picks day mode or paged mode. Each date change, whether from
 * the dialog, the day buttons or DeviceRouteView, goes through excDay, which sets mSelectDate and
 * restarts paging.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.ImageHelper;
import com.fennovel.app.common.PageHelper;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Segments;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.adapter.DeviceRouteAdapter;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.DateSelectNoHourDialog;
import com.fennovel.app.views.DeviceRouteView;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase;
import com.fennovel.app.views.pulltorefresh.PullToRefreshBase.Mode;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 设备的历史轨迹页面
 * 
 */
@ContentView(R.layout.activity_device_route)
public class DeviceRouteActivity extends BaseActivity implements
		View.OnClickListener, PageHelper.onPageHelperListener,
		PullToRefreshBase.OnRefreshListener2,
		LoadingView.onNetworkRetryListener, AdapterView.OnItemClickListener,
		DeviceRouteView.OntimeRefreshCompletedListener {

	/**
	 * Holds only the segments of the latest successful non-empty reply, since each such reply
	 * replaces it.
	 */
	private ArrayList<Segment> mSegmentList = new ArrayList<Segment>();
	/**
	 * Collects every page currently shown in the list. It is cleared when page 1 arrives, and
	 * onItemClick reads each segment's score from it by list position.
	 */
	private ArrayList<Segment> mALL_SegmentList = new ArrayList<Segment>();
	private ImageHelper mImageHelper;
	private String mDeviceImei;
	private String mDeviceName;
	private String mDeviceIcon;
	private Button mLastday;
	private Button mNextday;
	private TextView mChangeday;
	@ViewInject(R.id.common_list_item_checked_iv)
	CheckBox mCheckBox;// 平台默认，去除一行文本

	private RelativeLayout mRelativeLayout;// 平台默认，设置item背景色

	private DateSelectNoHourDialog mDateSelectDialog;
	/**
	 * Selected day as "yyyy-MM-dd". excDay splits it on "-", so it must hold three numeric parts
	 * before excDay runs.
	 */
	private String mSelectDate;
	private String mStartDate;
	private String mEndDate;
	private ImageView mIcon;
	private TextView mCarName;
	private TextView mCarImei;
	private PullToRefreshListView mRefreshView;
	private LoadingView mLoadingView;
	private DeviceRouteAdapter mAdapter;
	private PageHelper mPageHelper;
	/**
	 * True means day mode, where onNextPage asks for one day's segments. False means paged mode,
	 * where it asks by page index and size.
	 */
	private boolean mIsSelectDate = false;
	private DeviceRouteView deviceRouteView;
	private FrameLayout calendarIcon;// 日历按钮
	/**
	 * Request code for CalendarActivity. onActivityResult matches on it to read back the clicked
	 * date.
	 */
	private final static int REQUESTCODE = 153;
	/**
	 * Receives the date picked in CalendarActivity together with its position from
	 * DeviceRouteView. It is set only through setonCalendarTimeSelectedListener.
	 */
	private OnCalendarTimeSelectedListener onCalendarTimeSelectedListener;
	private View mObdTitle;
	/**
	 * Taken from the "isobd" extra. It selects the OBD request names, shows the trip summary
	 * header and is passed to the adapter.
	 */
	private boolean isOBD = false;
	private TextView mObdTitleInfo1;
	private TextView mObdTitleInfo2;
	private TextView mObdTitleInfo3;
	private TextView mObdTitleInfo4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before initview sends the first request, so that reply can reach
		// onEventMainThread. The matching unregister is in onDestroy.
		EventBus.getDefault().register(this);
		mImageHelper = new ImageHelper(this);
		mPageHelper = new PageHelper();
		mPageHelper.setOnPageHelperListener(this);
		mDeviceIcon = this.getIntent().getStringExtra("icon");
		mDeviceImei = this.getIntent().getStringExtra("imei");
		mDeviceName = this.getIntent().getStringExtra("devicename");
		isOBD = this.getIntent().getBooleanExtra("isobd", false);
		mSegmentList = new ArrayList<Segment>();
		deviceRouteView = (DeviceRouteView) findViewById(R.id.device_routeView);
		calendarIcon = (FrameLayout) deviceRouteView
				.findViewById(R.id.calendar_icon);
		mObdTitle = findViewById(R.id.route_obd_title_info_layout);
		// The OBD summary header is only made visible here; for other devices it stays as the
		// layout sets it.
		if (isOBD) {
			mObdTitle.setVisibility(View.VISIBLE);
		}
		calendarIcon.setOnClickListener(this);
		deviceRouteView.setDeviceImei(mDeviceImei);
		deviceRouteView.setOntimeRefreshCompleted(this);
		// Runs last because it uses the device extras read above and starts the first page load.
		initview();
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void initview() {
		mObdTitleInfo1 = (TextView) findViewById(R.id.route_obd_title_info1);
		mObdTitleInfo2 = (TextView) findViewById(R.id.route_obd_title_info2);
		mObdTitleInfo3 = (TextView) findViewById(R.id.route_obd_title_info3);
		mObdTitleInfo4 = (TextView) findViewById(R.id.route_obd_title_info4);
		// The four summary cells start with zero placeholders until an OBD reply fills in the real
		// totals.
		mObdTitleInfo1.setText(getSpannableString(
				mLanguageUtil.getString("xingchengshu"), "0"));
		mObdTitleInfo2.setText(getSpannableString(
				mLanguageUtil.getString("leijigongli"), "0"));
		mObdTitleInfo3.setText(getSpannableString(
				mLanguageUtil.getString("yongshi"), "00:00:00"));
		mObdTitleInfo4.setText(getSpannableString(
				mLanguageUtil.getString("youhaoshu"), "0"));
		mDateSelectDialog = new DateSelectNoHourDialog(this);
		mIcon = (ImageView) findViewById(R.id.device_list_item_car_img);
		mCarName = (TextView) findViewById(R.id.device_list_item_car_name);
		mCarImei = (TextView) findViewById(R.id.device_list_item_car_imei);
		mRelativeLayout = (RelativeLayout) findViewById(R.id.common_item_selected_rl);
		mRelativeLayout.setBackgroundColor(getResources().getColor(
				R.color.common_white));
		String vUrl = getPngName(mDeviceIcon);
		mImageHelper.loadImage(vUrl, mIcon);
		mCarName.setText(mDeviceName);
		mCarImei.setText("IMEI:" + mDeviceImei);
		mCheckBox.setVisibility(View.GONE);// 平台默认，去除一行文本
		mChangeday = (TextView) findViewById(R.id.changeday);
		mLastday = (Button) findViewById(R.id.lastday);
		mLastday.setText(mLanguageUtil.getString("route_list_lastday"));
		mNextday = (Button) findViewById(R.id.nextday);
		mNextday.setText(mLanguageUtil.getString("route_list_nextday"));
		mChangeday.setOnClickListener(this);
		mLastday.setOnClickListener(this);
		mNextday.setOnClickListener(this);
		mRefreshView = (PullToRefreshListView) findViewById(R.id.common_listview);
		// Paged mode allows both gestures: pull down reloads page 1 and pull up asks for the next
		// page.
		mRefreshView.setMode(Mode.BOTH);
		mRefreshView.getRefreshableView().setDividerHeight(1);
		mRefreshView.setOnRefreshListener(this);
		mRefreshView.setOnItemClickListener(this);

		mLoadingView = (LoadingView) findViewById(R.id.common_loadingview);
		mLoadingView.setNetworkRetryListener(this);
		// The adapter starts with no data; onEventMainThread supplies it with setData or addData.
		mAdapter = new DeviceRouteAdapter(this, isOBD, null);
		mRefreshView.setAdapter(mAdapter);
		// Resetting and then asking for the next page starts a fresh load from the first page.
		// mIsSelectDate is still false at this point, so the request is the paged one.
		mPageHelper.reset();
		mPageHelper.nextPage();
		mLoadingView.showLoadingView();
		// Pads the picked month and day, so month "3" and day "7" give "yyyy-03-07", and switches
		// to day mode. Only pull-from-start stays enabled because one day is not paged.
		// excDay(null) leaves the day as it is and just restarts the load.
		mDateSelectDialog
				.setBirthdayListener(new DateSelectNoHourDialog.OnBirthListener() {

					@Override
					public void onClick(String year, String month, String day) {
						mDateSelectDialog.dismiss();
						mSelectDate = String
								.format("%s-%s-%s", year, addZero(month),
										addZero(day));
						mChangeday.setText(mSelectDate);
						mLastday.setVisibility(View.VISIBLE);
						mIsSelectDate = true;
						mRefreshView.setMode(Mode.PULL_FROM_START);
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showLoadingView();
						excDay(null);
					}
				});
	}

	/**
	 * One handler serves all four request names: their success flags fill the list and their
	 * failure flags end the refresh.
	 */
	public void onEventMainThread(EventBusModel pEventBusModel) {
		// 网络返回的数据在这里获取
		if (pEventBusModel.flag
				.equals(C.message.getSuccessFlag("SegmentPage"))
				|| pEventBusModel.flag.equals(C.message
						.getSuccessFlag("SegmentByDay"))
				|| pEventBusModel.flag.equals(C.message
						.getSuccessFlag("GetTravelListByDate"))
				|| pEventBusModel.flag.equals(C.message
						.getSuccessFlag("GetTravelPageByTime"))) {
			// Code 0 marks a successful reply. Any other code falls through to the no-result view
			// on every page.
			if (pEventBusModel.getData().code == 0) {
				if (!pEventBusModel.getData().isNullRecord) {
					PackageModel<Segments> vPackageModel = pEventBusModel
							.getData();
					mSegmentList = (ArrayList<Segment>) vPackageModel.getData().segment;
					// tripTime is parsed as whole seconds with Integer.parseInt and formatted by
					// Functions.secToTime1. Mileage gets "km" appended and fuel gets "L".
					if (isOBD) {
						Segments vSegments = vPackageModel.getData();
						double vTotalFuelConsumption = vSegments.totalFuelConsumption;
						double vTotalMileage = vSegments.totalMileage;
						String vTotalRows = vSegments.TotalRows;
						String vTripTime = Functions.secToTime1(Integer
								.parseInt(vSegments.tripTime));
						mObdTitleInfo1.setText(getSpannableString(
								mLanguageUtil.getString("xingchengshu"), ""
										+ vTotalRows));
						mObdTitleInfo2.setText(getSpannableString(
								mLanguageUtil.getString("leijigongli"),
								vTotalMileage + "km"));
						mObdTitleInfo3.setText(getSpannableString(
								mLanguageUtil.getString("yongshi"), ""
										+ vTripTime));
						mObdTitleInfo4.setText(getSpannableString(
								mLanguageUtil.getString("youhaoshu"),
								vTotalFuelConsumption + "L"));
					}

					// Page index 1 means a fresh load, so the accumulated list is replaced instead
					// of extended. An empty first page shows the no-result view instead.
					if (mPageHelper.getCurPageIdx() == 1) {
						mALL_SegmentList.clear();
						if (mSegmentList == null || mSegmentList.size() == 0) {
							mLoadingView.setVisibility(View.VISIBLE);
							mLoadingView.showNoResultData();
						} else {
							mAdapter.setData(mSegmentList);
							mALL_SegmentList.addAll(mSegmentList);
							mLoadingView.setVisibility(View.GONE);
						}
					} else {
						mAdapter.addData(mSegmentList);
						mALL_SegmentList.addAll(mSegmentList);
					}
					// Reports how many rows arrived, which lets PageHelper decide whether a next
					// page exists.
					if (mSegmentList != null) {
						mPageHelper.pageDone(mSegmentList.size());
					}
				} else {
					// A null-record reply on the first page means there is no history at all. On a
					// later page it only means the end was reached.
					if (mPageHelper.getCurPageIdx() == 1) {
						mLoadingView.setVisibility(View.VISIBLE);
						mLoadingView.showNoResultData();
					} else {
						showToast(mLanguageUtil.getString("data_nomore"));
						// mSegmentList still holds the previous page here, because the
						// empty-record reply does not replace it, so this page is reported as empty.
						mPageHelper.pageDone(0);
					}
				}
			} else {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNoResultData();
			}
			// Every success-flag reply ends the pull indicator, whichever branch ran above.
			mRefreshView.onRefreshComplete();
		} else if (pEventBusModel.flag.equals(C.message
				.getFailureFlag("SegmentPage"))
				|| pEventBusModel.flag.equals(C.message
						.getFailureFlag("SegmentByDay"))
				|| pEventBusModel.flag.equals(C.message
						.getFailureFlag("GetTravelListByDate"))
				|| pEventBusModel.flag.equals(C.message
						.getFailureFlag("GetTravelPageByTime"))) {
			Log.e("yzy", "onEventMainThread: 失败了----------");
			mRefreshView.onRefreshComplete();
			// After pageFail, the loading view stays hidden unless the failure was on the first
			// page, where it shows the network error instead of an empty list.
			mPageHelper.pageFail();
			mLoadingView.setVisibility(View.GONE);
			if (mPageHelper.getCurPageIdx() == 1) {
				mLoadingView.setVisibility(View.VISIBLE);
				mLoadingView.showNetworkError();
			}
		}
		// Checked apart from the request flags, so a network broadcast is handled whatever the
		// reply chain did.
		if (pEventBusModel.flag.equals("com.fennovel.app.reciver.Networkreciver")) {
			doOnNetError();
		}
	}

	private void doOnNetError() {
		// A visible loading view means the list is not showing data yet, so the error is shown
		// there. Otherwise the data on screen is kept and only a running refresh is ended.
		if (mLoadingView.getVisibility() == View.VISIBLE) {
			mLoadingView.showNetworkError();
		} else {
			mLoadingView.setVisibility(View.GONE);
			if (mRefreshView.isRefreshing()) {
				mRefreshView.onRefreshComplete();
			}
		}
	}

	/**
	 * Puts the title on the first line and the content on the second. The span starts at
	 * title.length(), so the newline and the content turn black: for title "A" and content "0" the
	 * text is "A\n0" and the span covers 1 to 3.
	 */
	private CharSequence getSpannableString(String title, String content) {
		SpannableString vSpannableString = new SpannableString(title + "\n"
				+ content);
		vSpannableString.setSpan(new ForegroundColorSpan(Color
				.parseColor("#000000")), title.length(),
				vSpannableString.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
		return vSpannableString;
	}

	@Override
	public void initNavigationBar() {
		new RelativeLayout.LayoutParams(dip2px(25), dip2px(25));
		// Hides the back button and both right-hand items, and sets the title from the language
		// table.
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("route_list_title"));
		getNavigation().setShowRightImage(false);
		getNavigation().setShowRightButton(false);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.changeday:// 选择日期
			// Opens the date dialog; its listener set in initview does the reload.
			mDateSelectDialog.show();
			break;
		case R.id.lastday:// 上一天
			// Shows the loading state first, because excDay restarts paging right away.
			mLoadingView.showLoadingView();
			excDay("sub");
			break;
		case R.id.nextday:// 下一天
			mLoadingView.showLoadingView();
			excDay("add");
			break;
		case R.id.calendar_icon:// 日历
			// Starts CalendarActivity for a result under REQUESTCODE and passes it the IMEI.
			Intent intent = new Intent(DeviceRouteActivity.this,
					CalendarActivity.class);
			intent.putExtra("device_imei", mDeviceImei);
			startActivityForResult(intent, REQUESTCODE);
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 brings an OrganizeDetail for another device. The screen returns to paged
		// mode, takes the new device's IMEI, name and icon, and initview reloads it from page 1.
		if (resultCode == RESULT_OK && requestCode == 1) {
			mIsSelectDate = false;// 重置历史记录的加载更多请求
			mChangeday.setText(mLanguageUtil
					.getString("route_list_changeday"));// 设置默认文本
			mLastday.setVisibility(View.GONE);// 上一天按钮
			mNextday.setVisibility(View.GONE);// 下一天按钮
			mRefreshView.setMode(Mode.BOTH);// 设置上拉刷新和下拉加载更多
			mLoadingView.setVisibility(View.VISIBLE);// 显示出加载界面
			mLoadingView.showLoadingView();// 显示出正在加载的信息
			OrganizeDetail vDetail = (OrganizeDetail) data
					.getSerializableExtra("OrganizeDetail");
			mDeviceImei = vDetail.imei;
			mDeviceName = vDetail.deviceName;
			mDeviceIcon = vDetail.vehicleIcon;
			initview();
		} else if (resultCode == RESULT_OK && requestCode == REQUESTCODE) {
			// The clicked date is turned into a position by DeviceRouteView, and both are
			// forwarded to the registered listener.
			String targTime = data.getStringExtra("clickTime");// 获取用户点击的日期
			if (targTime != null) {
				int position = deviceRouteView.getCurrentPosition(targTime);// 获取该日期对应的位置
				onCalendarTimeSelectedListener.onCalendarTimeSelected(targTime,
						position);
			}

		}
	}

	/**
	 * 计算上一天、下一天
	 * 
	 * @param arg
	 */
	public void excDay(String arg) {
		// Builds "yyyyMMdd000000" for strToMillis, so "yyyy-03-07" becomes "yyyy0307000000". "add"
		// and "sub" then shift the time by 86,400,000 ms, and any other argument keeps the same
		// day.
		String[] vSplit = mSelectDate.split("-");
		String vSelectTime = vSplit[0] + vSplit[1] + vSplit[2] + "000000";
		long vSelectMillis = Functions.strToMillis(vSelectTime);
		if ("add".equals(arg)) {
			vSelectMillis += 1000 * 24 * 3600;
		} else if ("sub".equals(arg)) {
			vSelectMillis -= 1000 * 24 * 3600;
		}
		mSelectDate = Functions.longToDateFormat1(vSelectMillis);
		String vCurrentString = Functions.formatLongToStr(
				System.currentTimeMillis(), "yyyy-MM-dd");
		// Hides the next-day button once the result equals today's date, so the user cannot step
		// past today.
		if (vCurrentString.equals(mSelectDate)) {
			mNextday.setVisibility(View.GONE);
		} else {
			mNextday.setVisibility(View.VISIBLE);
		}
		mStartDate = mSelectDate + " 00:00:01";
		mEndDate = mSelectDate + " 23:59:59";
		mChangeday.setText(mSelectDate);
		// Restarts paging so that onNextPage sends the request for the new day.
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onNextPage(int pageIdx, int pageSize) {

		// Day mode sends only the IMEI and the date and ignores pageIdx and pageSize. Paged mode
		// passes both as strings.
		if (mIsSelectDate) { // 选择了某一天的日期
			if (isOBD) {
				mSProxy.Method("GetTravelListByDate", mDeviceImei, mSelectDate);
			} else {
				mSProxy.Method("SegmentByDay", mDeviceImei, mSelectDate);
			}
		} else {
			if (isOBD) {
				mSProxy.Method("GetTravelPageByTime", mDeviceImei, pageIdx + "",
						pageSize + "");
			} else {
				mSProxy.Method("SegmentPage", mDeviceImei, pageIdx + "",
						pageSize + "");
			}
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		// Pull down always reloads from the first page, in both modes.
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase refreshView) {
		// When no next page exists, no request is sent, so the indicator is closed here because no
		// reply would close it.
		if (!mPageHelper.hasNextPage()) {
			showToast(mLanguageUtil.getString("data_nomore"));
			mRefreshView.onRefreshComplete();
		} else {
			mPageHelper.nextPage();
		}

	}

	@Override
	public void onNetworkRetryEvent() {
		// The retry button on the error view restarts the load from page 1.
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	public String addZero(String pTime) {
		// Pads one-digit values: "7" gives "07", while "07" and "12" stay as they are. A
		// non-numeric input makes parseInt throw.
		String vScore = Integer.parseInt(pTime) < 10
				&& !pTime.startsWith("0") ? "0" + pTime : pTime;
		return vScore;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle vB = new Bundle();
		Segment vSegment = (Segment) parent.getItemAtPosition(position);
		vB.putSerializable("segment", vSegment);
		vB.putString("imei", mDeviceImei);
		vB.putString("devicename", mDeviceName);
		vB.putString("icon", mDeviceIcon);
		// The score is read at position - 1, following the one-row offset the code assumes between
		// list positions and mALL_SegmentList indices.
		vB.putString("score", "" + mALL_SegmentList.get(position - 1).score);
		vB.putBoolean("isobd", isOBD);
		// A shared-preferences flag picks the web map screen or the native map screen. Both get
		// the same bundle.
		boolean vIsShowWebMap = getSharedPreferences("web_map_shared",
				Activity.MODE_PRIVATE).getBoolean("is_show_web_map", false);
		if (vIsShowWebMap) {
			startActivity(DeviceCheckWebActivity.class, vB);
		} else {
			startActivity(DeviceCheckActivity.class, vB);
		}

	}

	private String getPngName(String pDeviceIcon) {
		// An empty icon name becomes "list_other". A screen wider than 720 px gets "_3.png", so an
		// icon "car" on a 1080 px screen gives ICON_HOST + "list_car_3.png", and on 720 px or less
		// it gives "_2.png".
		StringBuffer vUrl = new StringBuffer(Constant.ICON_HOST)
				.append(TextUtils.isEmpty(pDeviceIcon) ? "list_other"
						: "list_" + pDeviceIcon);
		if (GlobalData.mScreenWidth > 720) {
			vUrl.append("_3.png");
		} else {
			vUrl.append("_2.png");
		}
		return vUrl.toString();
	}

	/**
	 * 设备的历史轨迹日期选中的回调
	 * 
	 * @param time
	 *            选中的日期
	 */
	@Override
	public void ontimeRefreshCompleted(String time, int checkeId) {
		// Splits the callback's date on "-" and pads the month and day. From here it follows the
		// same day-mode path as the date dialog.
		mSelectDate = String.format("%s-%s-%s", time.split("-")[0],
				addZero(time.split("-")[1]), addZero(time.split("-")[2]));
		mChangeday.setText(mSelectDate);
		mLastday.setVisibility(View.VISIBLE);
		mIsSelectDate = true;
		mRefreshView.setMode(Mode.PULL_FROM_START);
		mLoadingView.setVisibility(View.VISIBLE);
		mLoadingView.showLoadingView();
		excDay(null);

	}

	/**
	 * 日历上点击显示最近的数据
	 */
	@Override
	public void onRecentlyDateRequired(boolean isRequired) {
		// The caller's flag sets the mode directly. Both pull gestures are enabled again and the
		// load restarts from page 1.
		mIsSelectDate = isRequired;
		mRefreshView.setMode(Mode.BOTH);
		mPageHelper.reset();
		mPageHelper.nextPage();
	}

	public void setonCalendarTimeSelectedListener(
			OnCalendarTimeSelectedListener calendarTimeSelectedListener) {
		// Must be called before a CalendarActivity result arrives, because onActivityResult calls
		// this listener.
		this.onCalendarTimeSelectedListener = calendarTimeSelectedListener;
	}

	/**
	 * 用户在日历中选中日期的回调
	 * 
	 */
	public interface OnCalendarTimeSelectedListener {
		/**
		 * targetTime:日期 routeCount:用户选中第几条轨迹
		 */
		void onCalendarTimeSelected(String targetTime, int routeCount);

	}
}
