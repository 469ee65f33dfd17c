/*
 * Shows the device home screen as a web page loaded from the API host, with a native bottom panel
 * that lists details and actions for whichever device the page reports as clicked. The page calls
 * clickDevice through a JavaScript bridge. That builds mCurrentDevice and posts message 0 to
 * mHandler, which runs showDeviceInfo; it puts the panel into a loading state and sends a
 * "GetCarDetail" request through mSProxy. The reply arrives in onEventMainThread, and
 * setBottomText then fills the labels, the function grid and the battery view. The grid and footer
 * click handlers read mCurrentDevice and mDeviceDetail, so they rely on a device having been
 * clicked first. EventBus registration in onActivityCreated is paired with unregistration in
 * onDestroy.
 */
package com.fennovel.app.modules.device;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseFragment;
import com.fennovel.app.modules.device.adapter.HomeGridAdapter;
import com.fennovel.app.modules.message.AlarmActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.BatteryView;
import com.fennovel.app.views.LoadingView;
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

/**
 * Fragment that is itself the listener for grid item clicks, slide panel changes, loading-view
 * retry, footer button clicks and address lookups, so all of that callback state lives in the
 * fields below.
 */
public class HomeFragmentWeb extends BaseFragment implements AdapterView.OnItemClickListener, SlideBottomPanel.OnSilideBottomPanelListener
,LoadingView.onNetworkRetryListener,View.OnClickListener,OnGetAddressCallback {
    /** 用户可以切换子账号 */
    public static final String USER_CAN_CHANGE_ACCOUNT = "1";
    /**
     * Request code used when starting SwitchUserActivity; onActivityResult reloads only when this
     * request comes back with RESULTCODE.
     */
    public static final int REQUESTCODE = 66;
    public static final int RESULTCODE = 55;
    /** 用户可以添加设备  */
    public static final String USER_CAN_ADD_DEVICE = "3";
    /**搜索地址说明为空*/
    public static final String TAG_EMPT = "EMPT";
    /** 设备列表 */
    private List<Device> mAllDevices = new ArrayList<>();
    /** 加载数据中视图 */
    @ViewInject(R.id.device_home_foot_loadingview)
    LoadingView mLoadingView;
    /** 可控制的功能 */
    @ViewInject(R.id.main_home_foot_controller)
    GridView mFunctions;
    /** 选中地图 */
    public View mMapView;
    /** 跳转按钮搜索地址 */
    @ViewInject(R.id.main_home_foot_see_addr)
    TextView mSearchAddr;
    /** 设备名称 */
    @ViewInject(R.id.main_home_foot_title)
    TextView mDeviceName;
    /** 切换帐号 */
    @ViewInject(R.id.account_swich)
    private ImageButton mAccountSwich;
    /** 下拉控件 */
    @ViewInject(R.id.main_home_slideView)
    SlideBottomPanel mBottomPanel;
    /** 通讯时间 */
    @ViewInject(R.id.main_home_foot_communicate_time)
    TextView mCommunicateTime;
    /** 定位类型 */
    @ViewInject(R.id.main_home_foot_locate_type)
    TextView mLocateType;
    /** 静止时间 */
    @ViewInject(R.id.main_home_foot_stitic_time)
    TextView mStaticTime;
    /** 速度 */
    @ViewInject(R.id.main_home_foot_device_speed)
    TextView mDeviceSpeed;
    /** gps个数 */
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mGPSNumber;
    /** 定位时间 */
    @ViewInject(R.id.main_home_foot_locate_time)
    TextView mLocateTime;
    /** 控制备注等折叠 */
    @ViewInject(R.id.main_home_foot_arrow_down)
    CheckBox mFootArrowDownUp;

    /** acc状态 */
    @ViewInject(R.id.main_home_foot_acc_status)
    TextView mAccstatus;
    /** 地址 */
    @ViewInject(R.id.main_home_foot_addr)
    TextView mAddress;
    /** 设备状态 */
    @ViewInject(R.id.main_home_foot_drive_status)
    TextView mDviceStatus;
    /** 点到点，轨迹 */
    @ViewInject(R.id.main_home_foot_orbit)
    TextView tvTrace;
    /**
     * Footer entry that opens DeviceTrackWebActivity from onClick.
     */
    @ViewInject(R.id.main_home_foot_track)
    TextView tvFootTrack;
    /**
     * Previous and next device buttons; controlChangeButton sets both to GONE each time it runs.
     */
    @ViewInject(R.id.main_home_foot_before_car)
    FrameLayout mBeforeDevice;
    @ViewInject(R.id.main_home_foot_before_next)
    FrameLayout mNextDevice;
    MainActivity mMainActivity;
    private List<HashMap<String, Object>> mDatas;   //主要模块的数据集合
    private SharedPre mSharedPre;
    @ViewInject(R.id.device_detail_batteryView)
    BatteryView mBatteryView;
    @ViewInject(R.id.device_detail_battery_layout)
    LinearLayout mBatteryLayout;
    @ViewInject(R.id.device_detail_batteryView_tv)
    TextView mBatteryText;
    /**
     * 圆视图
     */
    private MyCircleOverlay mCircleOverlay;

    /** 该帐号类型为体验帐号 */
    private final String EXPERIENCEACCOUNT = "12";
    /** 设备详情对象 */
    private DeviceDetail mDeviceDetail = new DeviceDetail();
    /** dialog为隐藏，脚ui隐藏，地图map_top显示 */
    private boolean isAlpha = false;
    /** fragment是否在当前栈显示 */
    private boolean isHidden = true;
    /** 是否暂停 */
    private boolean isPause = false;
    /** 当前选中设备 */
    private Device mCurrentDevice;
    /**
     * Set back to true after an account switch or an "isAlpha" event; read only by message 1 in
     * mHandler.
     */
    private boolean isFirst = true;
    /**
     * Index into mAllDevices that the previous and next clicks move, kept within 0 to size-1.
     */
    private int mShowDevice = 0;

    @Override
    public void initNavigationBar() {
    }
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful account switch clears the selected device and rebuilds the page for the new
		// account. getStringExtra is called on data directly, so the returning screen must set a
		// result intent.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUESTCODE) {
			switch (resultCode) {
			case RESULTCODE:
				isFirst = true;
				mCurrentDevice = null;
				String vNickName = data.getStringExtra("nickname");
				if (vNickName != null) {
					getNavigation().setNavTitle(vNickName);
				}
				mBottomPanel.hidePanelTitle();
				// Reloads the page URL, which reads the user id and token again, so the page shows
				// the switched account's devices.
				initWebView();
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflated with a null parent, so the framework applies none of a parent's layout params
		// to the root view.
		return inflater.inflate(R.layout.homefragment_web_layout, null);
	}

	private WebView mWebView;

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The WebView is looked up directly here, not through an injected field.
		mWebView = (WebView) view.findViewById(R.id.homefragment_webview);

		// Labels are set at run time from mLanguageUtil keys, so they follow the app's language
		// lookup and not the layout text.
		tvTrace.setText(mLanguageUtil.getString("common_trace"));
		mSearchAddr.setText(mLanguageUtil.getString("main_device_detail_search_addr"));
		tvFootTrack.setText(mLanguageUtil.getString("common_track"));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Makes onEventMainThread receive bus events; onDestroy unregisters.
		EventBus.getDefault().register(this);
		mLoadingView.setNetworkRetryListener(this);
		mLoadingView.getChildAt(0).setBackgroundResource(R.color.common_white);
		mSharedPre = SharedPre.getInstance(getActivity());
		// User type "3" shows the add-device icon, or else parent flag "1" shows the
		// switch-account icon; otherwise the button becomes INVISIBLE and keeps its space. The
		// click listener tests in the same order, so a user who matches both gets add-device.
		if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
			mAccountSwich.setBackgroundResource(R.drawable.main_adddevice);
		} else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
			mAccountSwich.setBackgroundResource(R.drawable.account_swich);
		} else {
			mAccountSwich.setVisibility(View.INVISIBLE);
		}
		mAccountSwich.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (SharedPre.getInstance(getMainActivity()).getUserType().equalsIgnoreCase(USER_CAN_ADD_DEVICE)) {
					// Accounts for which Functions.isTasteAccount is true get a no-permission
					// toast in place of either action.
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
					} else {
						startActivity(DeviceAddActivity.class);
					}
				} else if (SharedPre.getInstance(getMainActivity()).getUserParentFlag().equalsIgnoreCase(USER_CAN_CHANGE_ACCOUNT)) {
					if (Functions.isTasteAccount(getActivity())) {
						showToast(mLanguageUtil.getString("protocol_test_account_no_right"));
					} else {
						// Started for a result so that onActivityResult can reload the page after
						// the switch.
						startActivity(SwitchUserActivity.class, REQUESTCODE);
					}
				}
			}
		});
		// Must run after mSharedPre is assigned above, because initWebView reads the user id from
		// it.
		initWebView();
	}

	private void initWebView() {
		// JavaScript must be on for the bridge and the page scripts, DOM storage and the database
		// give the page local storage, and LOAD_NO_CACHE makes each load fetch the page again.
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setAllowFileAccess(true);
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Exposes this fragment's @JavascriptInterface methods, only clickDevice here, to page
		// script under that bridge name.
		mWebView.addJavascriptInterface(this, "JimiApp");

		String vMainUserID = mSharedPre.getUserID();
		String url = Constant.API_HOST +
				new String(Constant.API_HOST.endsWith("/") ? "" : "/") +
				"api/index?ver=2&userId=" + URLEncoder.encode(vMainUserID) +
				"&subUserId=" + URLEncoder.encode(GlobalData.getUser().id) +
				"&token=" + URLEncoder.encode(GlobalData.getUser().loginToken);
		mWebView.loadUrl(url);
		mWebView.setWebChromeClient(new WebChromeClient() {

		});
		// Returning true for every link means the WebView never follows a link by itself. Links to
		// the API host are loaded back into it explicitly, and other links are offered to another
		// app. Links are dropped when the fragment is no longer attached.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isApiHostUrl(url)) {
					view.loadUrl(url);
				} else if (getActivity() != null) {
					try {
						getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						// When no app can open the link, it is only logged and the user sees
						// nothing.
						Log.e("HomeFragmentWeb", "no activity for " + url);
					}
				}
				return true;
			}
		});
	}

	private boolean isApiHostUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri vTarget = Uri.parse(url);
		Uri vBase = Uri.parse(Constant.API_HOST);
		String vScheme = vTarget.getScheme();
		return vScheme != null
				&& ("http".equalsIgnoreCase(vScheme) || "https".equalsIgnoreCase(vScheme))
				&& vTarget.getHost() != null
				&& vTarget.getHost().equalsIgnoreCase(vBase.getHost());
	}

	/**
	 * Page script calls this from a WebView bridge thread, so it only records data and posts
	 * message 0 to mHandler. That lets showDeviceInfo touch views on the handler's thread. A fresh
	 * Device is created each time, so fields not set here, such as status and latLng, start unset.
	 */
	@JavascriptInterface
	public void clickDevice(String imei, String name, String icon, String lat, String lng) {
		mCurrentDevice = new Device();
		mCurrentDevice.imei = imei;
		mCurrentDevice.deviceName = name;
		mCurrentDevice.icon = icon;
		mCurrentDevice.lat = lat;
		mCurrentDevice.lng = lng;
		mHandler.sendEmptyMessage(0);
	}

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Keeps the hidden flag current; on becoming visible it calls initNavigationBar, which has
        // an empty body in this class.
        isHidden = hidden;
        if(!hidden){
        	initNavigationBar();
        }
    }

    @Override
    public void onResume() {
        // Clearing and setting isPause in onResume and onPause limits detail replies in
        // onEventMainThread to when the fragment is resumed.
        isPause = false;
        super.onResume();
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }
    /**
     * 上下页控制
     */
    private void controlChangeButton() {
    	// Sets both switch buttons to GONE without looking at the list or index.
    	mBeforeDevice.setVisibility(View.GONE);
    	mNextDevice.setVisibility(View.GONE);
	}
    /** 显示设备信息 */
    private void showDeviceInfo() {
        // The loading view covers the panel and the grid is disabled until setBottomText
        // re-enables it. The text fields are cleared below so the previous device's values do not
        // show while the request is pending.
        mLoadingView.setVisibility(View.VISIBLE);
        mLoadingView.showLoadingView();
        mFunctions.setEnabled(false);
        if(mBottomPanel.isPanelShowing()){
            mBottomPanel.hidePanel();
        }
        // Publishes the selected device globally for other screens to read.
        GlobalData.setDevice(mCurrentDevice);

        String vName = mCurrentDevice.deviceName;
        // A null or empty name falls back to the IMEI.
        if (vName == null || vName.isEmpty()) {
            vName = mCurrentDevice.imei;
        }
        controlChangeButton();
        mDeviceName.setText(vName);
        mDviceStatus.setVisibility(View.GONE);
        mStaticTime.setVisibility(View.GONE);
        mSearchAddr.setVisibility(View.VISIBLE);
        mAddress.setVisibility(View.GONE);
        mBottomPanel.showPanelTitle();
        mStaticTime.setText("");
        mAccstatus.setText("");
        mDeviceSpeed.setText("");
        mStaticTime.setText("");
        mGPSNumber.setText("");
        mLocateTime.setText("");
        mCommunicateTime.setText("");
        // 获取当前网络状态
        int vNetwork = Functions.getNetworkState(getMainActivity());
        // A network state of 0 shows the error view without sending; its retry button calls
        // onNetworkRetryEvent, which sends the same request.
        if (vNetwork == 0) {
            mLoadingView.showNetworkError();
        } else {
            mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        }
    }

    /**
     * The "isAlpha" flag is handled even while hidden or paused. A detail reply is handled only
     * when the fragment is visible and resumed, so a reply that arrives while paused is dropped
     * and the loading view stays up.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if(pEventBusModel.flag.equalsIgnoreCase("isAlpha")){
            isAlpha = false;
            isFirst = true;
            mBottomPanel.hidePanelTitle();
        }
        if ((!isHidden() && !isPause)) {
            // The panel is filled only when the reply code is 0 and the record is not empty; any
            // other success reply shows the no-result view.
            if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail"))) {
                PackageModel<DeviceDetail> vPackageModel = pEventBusModel.getData();
                if (pEventBusModel.getCode() == 0) {
                    if (!vPackageModel.isNullRecord) {
                        DeviceDetail vDevice = vPackageModel.getData();
                        // Copies the status onto the selected device so the control screen
                        // receives it in its bundle.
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
    }
    /** 设置底部栏信息 */
    private void setBottomText(DeviceDetail pDetail) {
        // Keeps the detail so the grid and footer clicks can read its flags later.
        mDeviceDetail = pDetail;
        // -1 matches no menu index, so nothing is skipped by default. consoleFlag "0" drops menu
        // index 5, and a user who is not a normal user loses index 2. For example, with both, a
        // six-entry menu keeps indexes 0, 1, 3 and 4.
        int vControlable = -1;
        int vFenceable = -1;
        if (pDetail.consoleFlag.equalsIgnoreCase("0")) {
            vControlable = 5;
        }
        if (!GlobalData.isNormalUser) {
            vFenceable = 2;
        }
        initDatas(vControlable, vFenceable);
        // A new adapter is built for each reply, so the grid always reflects the latest flags.
        HomeGridAdapter vAdapter = new HomeGridAdapter(mDatas, getMainActivity(), mFunctions);
        mFunctions.setAdapter(vAdapter);
        mFunctions.setOnItemClickListener(this);
        // Removes any circle overlay drawn earlier before the new detail is shown.
        if (mCircleOverlay != null) {
            mCircleOverlay.remove();
        }
        String vName;
        // Falls back to the IMEI only when the name is null.
        if (pDetail.deviceName == null) {
            vName = pDetail.imei;
        } else {
            vName = pDetail.deviceName;
        }
        mDeviceName.setText(vName);
        refreshDeviceStatus(pDetail.activationFlag,pDetail.expireFlag,pDetail.status,pDetail.speedType);
        mLocateType.setVisibility(View.VISIBLE);
        mGPSNumber.setVisibility(View.VISIBLE);
        // Position types GPS, WIFI, LBS and BEACON map to their labels, ignoring case. Any other
        // type hides both the type and the satellite count.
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
        // The ACC row shows only when accFlag is "0". An acc value other than "0" or "1" leaves
        // the text blank, as showDeviceInfo cleared it.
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
        // An empty idle time shows blank; otherwise Functions.getIdelTiem formats it.
        if (pDetail.idelTiem.isEmpty()) {
            setTextOrEmpty(mStaticTime, "");
        } else {
            setTextOrEmpty(mStaticTime, Functions.getIdelTiem(pDetail.idelTiem));
        }
        // Negative counts show as "0", so "-1" becomes "0" and "7" stays "7". A non-numeric or
        // null gpsNum makes Integer.valueOf throw.
        setTextOrEmpty(mGPSNumber, Integer.valueOf(pDetail.gpsNum) < 0 ? "0" : pDetail.gpsNum);

        setTextOrEmpty(mLocateTime, pDetail.gpsTime);
        setTextOrEmpty(mCommunicateTime, pDetail.hbTime);
        Log.e("yzy1","homefragment: "+pDetail.electQuantity);
        // A null or empty charge hides the battery. Otherwise the text is read as a whole
        // percentage, so "80" gives setPower(0.8f) and "80%", and a non-integer string throws.
        if(pDetail.electQuantity == null || "".equals(pDetail.electQuantity)){
            mBatteryLayout.setVisibility(View.GONE);
        }else{
            mBatteryLayout.setVisibility(View.VISIBLE);
            int percent = Integer.parseInt(pDetail.electQuantity);
            mBatteryView.setPower(percent / 100f);
            mBatteryText.setText(percent + "%");
        }
        // Ends the loading state that showDeviceInfo started.
        mLoadingView.setVisibility(View.GONE);
        mFunctions.setEnabled(true);
    }

    /** 显示可控制功能，并去掉不可控功能 */
    private List<HashMap<String, Object>> initDatas(int pContrl, int pFence) {
        mDatas = new ArrayList<>();
        C.getMenuName();
        for (int i = 0; i < C.MenuIcon.length; i++) {
            if (i == pContrl || i == pFence) {
                continue;
            }
            HashMap<String, Object> vMap = new HashMap<>();
            vMap.put("icon", C.MenuIcon[i]);
            vMap.put("text", C.MenuName[i]);
            mDatas.add(vMap);
        }
        return mDatas;
    }

	/**
	 * Checks in priority order. activationFlag "0" gives the unactivated label. Otherwise
	 * expireFlag "0" hides the panel title and leaves the label blank. Otherwise the label follows
	 * status "0", "1" or "2", and an unknown status leaves it blank.
	 */
	private void refreshDeviceStatus(String activationFlag,
			String expireFlag, String pStauts, String speedType) {
		String vStatus = "";
		if(activationFlag.equals("0")){
			mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
			vStatus = mLanguageUtil.getString("main_device_status_unactivated");
			mStaticTime.setVisibility(View.GONE);
		}else if(expireFlag.equals("0")){
			mBottomPanel.hidePanelTitle();
		}else{
			mStaticTime.setVisibility(View.VISIBLE);
	        switch(pStauts){
	            case "0":   //离线
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_919191));
	            	vStatus = mLanguageUtil.getString("main_device_status_offline");
	                break;
                case "1":   //静止
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
                    mStaticTime.setVisibility(View.VISIBLE);
                    mStaticTime.setTextColor(getResources().getColorStateList(R.color.common_color_ff4151));
	            	vStatus = mLanguageUtil.getString("main_device_status_static");
	                break;
                case "2":   //运动
                    mDviceStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                    mStaticTime.setVisibility(View.GONE);
	            	vStatus = mLanguageUtil.getString("main_device_status_running");
	                break;
                default:
                	break;
	        }
	        // Any speedType other than "0" on a device that is not offline replaces the label with
	        // "online" and hides the idle time. For example, status "1" keeps its static
	        // background but shows "online".
	        if(!speedType.equalsIgnoreCase("0") && !pStauts.equalsIgnoreCase("0")){
	        	vStatus = mLanguageUtil.getString("common_online");
	            mStaticTime.setVisibility(View.GONE);
	        }
		}
        // The label is set and made visible in every branch, even when it is blank.
        setTextOrEmpty(mDviceStatus, vStatus);
        mDviceStatus.setVisibility(View.VISIBLE);
	}
	
    /**
     * Null text shows as an empty string.
     */
    public void setTextOrEmpty(TextView pView, String pText) {
        pView.setText(pText == null ? "" : pText);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// Rows are dispatched by their translated text, not by position, because initDatas can
    	// remove entries and shift the positions.
    	Bundle vBundle = new Bundle();
        String itemText = (String) mDatas.get(position).get("text");
        if (itemText.equals(mLanguageUtil.getString("common_commond"))) {
        	// Commands are refused for accounts where Functions.isTasteAccount is true, and for
        	// devices with activationFlag "0", which get the expired message.
        	if (Functions.isTasteAccount(getActivity())) {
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
			// latLng is created only by the see-address footer click, so the coordinates are
			// passed only after that lookup has run.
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
        }else if (itemText.equals(mLanguageUtil.getString("common_controller"))) {
			vBundle.putString("tripflag", mDeviceDetail.tripFlag);
			vBundle.putString("imei", mCurrentDevice.imei);
			vBundle.putString("icon", mCurrentDevice.icon);
			vBundle.putString("devicename", mCurrentDevice.deviceName);
			vBundle.putString("Status", mCurrentDevice.status);
			vBundle.putString("ActivationFlag", mDeviceDetail.activationFlag);
			vBundle.putString("ExpireFlag", mDeviceDetail.expireFlag);
			vBundle.putString("isobd", mDeviceDetail.isOBDflag);
			if(mCurrentDevice.latLng != null){
				vBundle.putParcelable("latlng", mCurrentDevice.latLng.mLatLng);
			}
			if (GlobalData.getUser() != null && GlobalData.getUser().id != null) {
				vBundle.putSerializable("userid", GlobalData.getUser().id);
			}
			// The device list travels as a Serializable ArrayList built by getDeviceList.
			vBundle.putSerializable("arraylist", getDeviceList());
			startActivity(DeviceControlActivity.class, vBundle);
		}
    }

	/**
	 * Builds a new list holding the same Device objects, after nulling latLng and marker on each
	 * one, so mAllDevices itself loses those values. An empty mAllDevices gives an empty list.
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
		return (Serializable)vList;
	}
    
	/**
	 * Sends the detail request again for the selected device and shows the loading view; it
	 * requires that a device has been clicked.
	 */
	@Override
	public void onNetworkRetryEvent() {
		mSProxy.Method("GetCarDetail", mCurrentDevice.imei);
        mLoadingView.showLoadingView();
        mLoadingView.setVisibility(View.VISIBLE);
	}
	/**
	 * Panel show and hide changes need no handling here.
	 */
	@Override
	public void onSilideBottomPanel(boolean isPanelShow) {
	}
	/**
	 * The xUtils annotation binds clicks on these ids to this method when the views are injected.
	 */
	@OnClick({R.id.main_home_foot_before_car, R.id.main_home_foot_before_next
			, R.id.main_home_foot_arrow_down, R.id.main_home_foot_track
			, R.id.main_home_foot_orbit, R.id.main_home_foot_close
			, R.id.main_home_foot_see_addr})
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Hides the battery view, then moves the index down only if it stays in range; with three
		// devices and index 0, it stays 0.
		case R.id.main_home_foot_before_car:	//上一个设备
    		if(mBatteryLayout.getVisibility() ==  View.VISIBLE){
    			mBatteryLayout.setVisibility(View.INVISIBLE);
    		}
			if (mShowDevice - 1 >= 0 && mShowDevice - 1 < mAllDevices.size()){
				mShowDevice--;
			}
			controlChangeButton();
			break;
		// Hides the battery view, then moves the index up only while it is below size-1; with
		// three devices and index 2, it stays 2.
		case R.id.main_home_foot_before_next:	//下一个设备
    		if(mBatteryLayout.getVisibility() ==  View.VISIBLE){
    			mBatteryLayout.setVisibility(View.INVISIBLE);
    		}
			if (mShowDevice + 1 >= 0 && mShowDevice + 1 < mAllDevices.size()){
				mShowDevice++;
			}
			controlChangeButton();
			break;
			// Toggles the expanded part of the bottom panel.
			case R.id.main_home_foot_arrow_down:
				if (mBottomPanel.isPanelShowing()) {
					mBottomPanel.hidePanel();
				} else {
					mBottomPanel.displayPanel();
				}
				break;
			// Closes the panel title and clears isAlpha.
			case R.id.main_home_foot_close:
				mBottomPanel.hidePanelTitle();
				isAlpha = false;
				break;
			// Opens the point-to-point page for the selected device.
			case R.id.main_home_foot_orbit:
				Bundle vBundle = new Bundle();
				vBundle.putString("imei", mCurrentDevice.imei);
				vBundle.putString("devicename", mCurrentDevice.deviceName);
				vBundle.putString("icon", mCurrentDevice.icon);
				vBundle.putString("tripflag", mCurrentDevice.tripFlag);
				startActivity(DevicePointWebActivity.class, vBundle);
				break;
			// With coordinates present, it builds and converts MyLatLng once per device and shows
			// a "getting address" text. It then posts message 2 for 10000 ms later and starts the
			// lookup. A non-empty result in onGetAddress cancels message 2; otherwise message 2
			// replaces the text with the no-address message.
			case R.id.main_home_foot_see_addr:
				mSearchAddr.setVisibility(View.INVISIBLE);
				if(mCurrentDevice.lat!=null&&!mCurrentDevice.lat.isEmpty()&&!mCurrentDevice.lng.isEmpty()) {
                    if(mCurrentDevice.latLng == null) {
                        mCurrentDevice.latLng = new MyLatLng(mCurrentDevice.latitudeAsDouble(), mCurrentDevice.longitudeAsDouble());
                        mCurrentDevice.latLng.gpsConversion(mCurrentDevice.latLng);
                    }
					mAddress.setVisibility(View.VISIBLE);
                    mAddress.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
					mHandler.sendEmptyMessageDelayed(2, 10000);
					new Map().getAddress(getActivity(), mCurrentDevice.latLng, this);
				}else{
					mAddress.setVisibility(View.VISIBLE);
					mAddress.setText(mLanguageUtil.getString("main_device_no_addr"));
				}
				break;
			// Opens the track page with the device, detail flags, device list and user id.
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
		}
	}
	@Override
	public void onDestroy() {
		// Setting isPause before unregistering makes any event that still arrives skip detail
		// handling.
		isPause = true;
        EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
    /**
     * Message 0 shows the clicked device's info. Message 1 resets the index to 0 when, on first
     * show, exactly one device exists and has a latitude. Message 2 is the address lookup timeout.
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 0:
            		showDeviceInfo();
                    break;
                case 1:
                    if(mAllDevices!=null&&mAllDevices.size() == 1&&isFirst){
                    	if(mAllDevices.get(0)!=null&&mAllDevices.get(0).lat!=null&&!mAllDevices.get(0).lat.isEmpty()){
                    		mShowDevice = 0;
                    	}
					}
                    break;
                case 2:
                    mAddress.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
            }
        }

    };

	/**
	 * Non-empty results cancel the pending timeout and show the address. An empty result is
	 * ignored, so the timeout message later shows the no-address text.
	 */
	@Override
	public void onGetAddress(String pAddress) {
		if(!pAddress.isEmpty()){
			mHandler.removeMessages(2);
			mSearchAddr.setVisibility(View.INVISIBLE);
			mAddress.setText(pAddress);
		}
	}
}
