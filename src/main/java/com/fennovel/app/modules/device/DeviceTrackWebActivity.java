/*
 * Shows one tracked device's live trail in a WebView loaded from the API host, with a slide-up
 * panel below that shows the device's latest status fetched through mSProxy. onCreate reads the
 * device identity from the intent, asks for the last location with "GetLocation" and loads the
 * tracking page. Responses arrive as EventBus events in onEventMainThread: a last-location reply
 * fills the panel, and each polling reply appends points to mTracks and schedules the next poll
 * through mHandler. Picking another device from the title bar runs cancelTrack, asks for the new
 * device's location and reloads the page. The share flow requests an encoded device string, builds
 * shareUrl from it and hands it to a system chooser, the clipboard or a ShareSDK platform.
 */
package com.fennovel.app.modules.device;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.RetCode;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.URLSpanNoUnderline;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.DeviceDetail;
import com.fennovel.app.entitys.DeviceLocation;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.misc.ui.DeviceGroupingBomb;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.views.ShareDialog;
import com.fennovel.app.views.SlideBottomPanel;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyPolyline;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import de.greenrobot.event.EventBus;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

/**
 * 设备轨迹页面用于显示设备的轨迹
 */
@ContentView(R.layout.device_track_web_activity)
public class DeviceTrackWebActivity extends BaseActivity implements View.OnClickListener, OnGetAddressCallback, OnPanoramaReadyCallback, SlideBottomPanel
        .OnSilideBottomPanelListener, PlatformActionListener {
    private static final double DISTANCE = 0.00001;


    /**
     * Message codes for mHandler. They must stay distinct, because handleMessage switches on them
     * and removeMessages clears queued messages by code.
     */
    private static final int ADDRESS_NO_RESPOND = 100;
    private static final int GET_DEVICE_INDEX = 101;
    private static final int GET_DEVICE_TRACKS = 103;
    private static final int GET_DEVICE_LOCATION = 104;
    //面板隐藏时用于占位的空白View的Tag
    public static final String TAG_EMPT = "EMPT";

    /**
     * Compared with getPackageName() when sharing is confirmed. An app running under this package
     * always uses the plain-text system chooser, even when the map type is not "google".
     */
    private final String QQT_PACKAGENAME = "com.fennovel.schoolCare.qtt";

    /**
     * Codes that the panorama callbacks post to mPanoramaHandler. Only PANORAMA_END changes state,
     * by clearing isErroPanoramaOpen.
     */
    private static final int PANORAMA_BEGIN = 10;
    private static final int PANORAMA_END = 11;
    private static final int PANORAMA_ERRO = 12;


    // -------------------- 底部面板值的显示 --------------------

    //车辆名称
    @ViewInject(R.id.device_track_share_foot_title)
    TextView mDeviceNameTV;
    //设备状态
    @ViewInject(R.id.device_track_share_foot_drive_status)
    TextView mStatus;
    //点火状态
    @ViewInject(R.id.device_track_share_foot_acc)
    TextView mAcc;

    //显示定位类型(如：GPS定位)
    @ViewInject(R.id.device_track_share_foot_locate_type)
    TextView mLocateType;

    //定位类型为GPS时显示卫星的个数
    @ViewInject(R.id.main_home_foot_locate_num)
    TextView mLocateNo;

    //速度标签
    @ViewInject(R.id.textView2)
    TextView tvSpeedDetail;

    //速度
    @ViewInject(R.id.device_track_share_foot_device_speed)
    TextView mSpeed;

    //ACC状态
    @ViewInject(R.id.device_track_share_foot_acc_status)
    TextView mAccStatus;

    /**
     * Filled from pDetail.time in refreshView and from pTime in toRefreshViewSpeedAndTime.
     */
    @ViewInject(R.id.device_track_share_foot_location_time)
    TextView mLocateTime;//GPS定位时间

    //车辆地址
    @ViewInject(R.id.device_track_share_foot_addr)
    TextView mAddr;

    @ViewInject(R.id.device_track_share_foot_communicate_time)
    TextView mCommunicateTime;//通讯时间

    /**
     * Tapping is blocked on every panel slide, because onSilideBottomPanel disables this frame and
     * hides mBeforeDevice. controlChangeButton later shows or hides mBeforeDevice by the device's
     * index.
     */
    @ViewInject(R.id.device_track_share_foot_before_car)
    FrameLayout mBeforeFl;

    @ViewInject(R.id.tv_device_track_share_foot_before_car)
    TextView mBeforeDevice;


    /**
     * Handled like mBeforeFl. mNextDevice is hidden when the current device is the last one in
     * mAllDevices.
     */
    @ViewInject(R.id.device_track_share_foot_before_next)
    FrameLayout mNextFl;

    @ViewInject(R.id.tv_device_track_share_foot_before_next)
    TextView mNextDevice;

    // -------------------底部面板上的按钮 -------------------------

    @ViewInject(R.id.tv_share_foot)
    TextView tvShare;

    /**
     * Opens or closes the bottom panel. It stays disabled and grey until a last-location reply
     * with a record arrives, and it is disabled again whenever a lookup fails or the device
     * changes.
     */
    @ViewInject(R.id.tv_detail)
    TextView mTvDetail;

    /**
     * The labels in this group get their text once in initView from mLanguageUtil. The value views
     * next to them are refreshed by refreshView.
     */
    @ViewInject(R.id.device_track_location_time_tv)
    TextView tvLocationTime;

    @ViewInject(R.id.device_track_share_foot_address_tv)
    TextView tvShareAddress;

    @ViewInject(R.id.device_track_share_foot_communicate_tv)
    TextView tvShareCommunicate;

    //底部车辆信息部分的控件
    @ViewInject(R.id.device_track_share_slideView)
    SlideBottomPanel mBottomPanel;

    //用来显示轨迹信息的webview
    @ViewInject(R.id.device_track_webview)
    WebView mWebView;


     //隐藏的View用来让布局占站位用
    @ViewInject(R.id.device_track_share_invisible)
    private LinearLayout mTitleView;

    //地图部分的布局
    @ViewInject(R.id.rl_map)
    private RelativeLayout mRlforControlMap;

    @ViewInject(R.id.map_and_panorama)
    private LinearLayout mMapAndPanorama;
    //底面板分享按钮
    @ViewInject(R.id.device_track_share_layout)
    private RelativeLayout mShare;


     //当前车车辆信息
    private DeviceLocation mDeviceDetail = new DeviceLocation();

     //当前设备在设备列表中的位置
    private int mShowDevice = 0;

    //面板隐藏时用于占位的空白View
    private View mEmptView;
    private MyBitmapDescriptor mStart;
    //汽车图标
    private MyBitmapDescriptor mCarDescriptor;
    private MyBitmapDescriptor mCarAngle;
    private MyMarker mMarkerAngle;
    /**
     * Built from the last-location reply and put in front of the first non-empty batch of polled
     * points, then set to null. The trail therefore begins at the last known position, and the
     * point is added only once.
     */
    private Track mStartTrack;
    private MyMarker mMarkerStart;
    private MyMarker mMarkerEnd;
    private MyPolyline mMyPolylineTrack;
    private MyPolyline mSegmentLineTrack;
    private int mTrackColor;
    private LinearLayout mCancleShare;
    /**
     * Singleton fetched in onCreate. initWebView reads the main user id from it for the page URL.
     */
    private SharedPre mSharedPre;
    /**
     * A new popup is built on each share tap by showShareWindow. The ll_share and share_confirm
     * clicks dismiss it, so those clicks can only follow a showShareWindow call.
     */
    private PopupWindow mPopupWindow;

    private Handler movecarHandler;

    private boolean isPause = true;//判断应用是否处于后台状态

    /**
     * Set from the last-location reply after gpsConversion, and replaced on each such reply for
     * the current device.
     */
    private MyLatLng mLocatLatlng;//当前车辆位置的坐标
    /**
     * True until refreshView first shows the panel title. While true, refreshView shows the title
     * and updates the neighbour buttons even if the title is already visible.
     */
    private boolean mIsFirstComming = true;
    private boolean isDestrpy = true;//判断应用是否销毁

    /**
     * When true, cancelTrack saves true as the show-panorama preference instead of
     * mIsShowPanoramaing. The PANORAMA_END message clears it.
     */
    private boolean isErroPanoramaOpen = false;

    /**
     * The device being tracked. It starts empty, is set from the intent and is replaced when the
     * user picks another device. Location replies whose data carries a different imei are ignored.
     */
    private String mImei = "";
    private String mDeviceName = "";
    /**
     * "0" means unactivated for this flag, and "0" in mExpireFlag means expired. Both come from
     * the intent, from mAllDevices or from a GetCarDetail reply. refreshView calls equals on both,
     * so they must be non-null before a location reply is shown.
     */
    private String mActivationFlag = "";
    private String mExpireFlag = "";
    /**
     * A null or empty value suppresses every GetLocation request, both the last location and the
     * polling.
     */
    private String mUserID = "";

    /**
     * Replaced in onCreate by the "arraylist" extra. It is used to find mShowDevice, to look up
     * flags after a device switch and to decide whether neighbour buttons show.
     */
    List<Device> mAllDevices = new ArrayList<>();

    private boolean mIsShowPanoramaing = false;
    /**
     * Polling cursor, sent as the start time of each track request. cancelTrack resets it to
     * empty, and getTracks recomputes it before every request.
     */
    private String mStartTime = "";
    /**
     * Set in initView to one year ahead, so each track request asks for everything from mStartTime
     * on.
     */
    private String mEndTime = "";

    /**
     * Points gathered so far for the current device. The gpsTime of the last point becomes the
     * next request's start time, and cancelTrack empties the list.
     */
    List<Track> mTracks = new ArrayList();
    List<MyLatLng> mPoints = new ArrayList<>();
    List<MyLatLng> mTempPoints = new ArrayList<>();

    private boolean mIsChangeCar = false;
    /**
     * Mirrors whether the bottom panel is open. refreshView looks up an address only while this is
     * true.
     */
    private boolean mIsShowAddress = false;
    /**
     * Static handle to the live activity. onCreate sets it, and onDestroy clears it only if it
     * still points here, so destroying an older instance never wipes a newer one's handle.
     */
    public static DeviceTrackWebActivity instance = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The intent must carry extras, because getExtras() is dereferenced at once. The caller
        // must also supply the "arraylist" extra, since later code iterates mAllDevices without a
        // null check.
        super.onCreate(savedInstanceState);
        instance = this;
        isDestrpy = false;
        //初始化EventBus事件
        EventBus.getDefault().register(this);
        //初始化共享存储
        mSharedPre = SharedPre.getInstance(this);
        //初始化分享SDK
        ShareSDK.initSDK(this);
        // 初始化车辆信息
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mActivationFlag = getIntent().getExtras().getString("ActivationFlag");
        mExpireFlag = getIntent().getExtras().getString("ExpireFlag");
        mAllDevices = (List<Device>) getIntent().getSerializableExtra("arraylist");
        mUserID = getIntent().getStringExtra("userid");
        initNavigationBar();
        // Posted rather than run inline, so the index lookup runs on the main looper after
        // onCreate returns, when mImei and mAllDevices are already set. For example, an imei
        // matching the third list element sets mShowDevice to 2.
        mHandler.sendEmptyMessage(GET_DEVICE_INDEX);//这个是遍历当前的车辆在集合中所在位置
        initView();
        // The reply comes back as an EventBus event, which is why registration is done earlier in
        // onCreate. Registering after this request could miss a fast reply.
        getLastLocation();
        // Share and detail stay disabled until a last-location reply with a record enables them in
        // onEventMainThread.
        mShare.setEnabled(false);
        mTvDetail.setEnabled(false);
        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
        Drawable drawable1 = getResources().getDrawable(R.drawable.trace_detail_press);
        // setCompoundDrawables draws nothing unless the drawable has bounds, so the bounds are set
        // to the drawable's minimum size first. The same pattern recurs wherever the detail icon
        // is swapped.
        drawable1.setBounds(0, 0, drawable1.getMinimumWidth(), drawable1.getMinimumHeight());//s设置边界
        mTvDetail.setCompoundDrawables(drawable1, null, null, null);

        // Also called again from onActivityResult after a device switch, which reloads the page
        // with the new imei.
        initWebView();
    }

    @SuppressLint("JavascriptInterface")
    private void initWebView() {
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Combined with LOAD_NO_CACHE, the page and its data are always fetched from the network
        // rather than the HTTP cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
        mWebView.getSettings().setAllowFileAccess(true);// 设置可以访问文件
        mWebView.getSettings().setAppCacheEnabled(true);// 设置支持缓存
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);//启用数据库存储
        // Page scripts reach this activity object under the name "JimiApp". A repeat call on a
        // device switch registers the same name again.
        mWebView.addJavascriptInterface(this, "JimiApp");//设置js可以直接调用原生类和方法
        String vMainUserID = mSharedPre.getUserID();
        // A slash is inserted only when API_HOST does not already end with one, so the path never
        // gets a double or missing separator. Each value is URL-encoded, so an '&' or '=' inside
        // the token cannot split the query. GlobalData.getUser() must be non-null here.
        String url = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/tracking?ver=2" + "&userId=" + URLEncoder.encode(vMainUserID) +
                "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id) +
                "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) +
                "&imei=" + URLEncoder.encode(mImei);
        // Loading starts asynchronously, and the two clients below are installed in the same call,
        // so they are in place for the page's later navigations.
        mWebView.loadUrl(url);
        //日志中不输出token
        Log.e("trackweb", "url====: " + url.substring(0, url.indexOf("&token=")));

// 通通过WebChromeClient的onJsAlert()方法解析，网页中alert弹出框通过这个方法来解析
        mWebView.setWebChromeClient(new WebChromeClient());

// 通过WebViewClient在当前WebView内加载轨迹服务器的链接，其他链接交给系统打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Links on the API host stay in this WebView. Any other link goes to the system
                // through ACTION_VIEW, and if no app can handle it the exception is caught and the
                // navigation is dropped. Returning true stops the WebView from also loading the
                // link itself.
                if (isApiHostUrl(url)) {
                    view.loadUrl(url);
                } else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });
    }

    private boolean isApiHostUrl(String pUrl) {
        if (pUrl == null) {
            return false;
        }
        Uri vTarget = Uri.parse(pUrl);
        Uri vBase = Uri.parse(Constant.API_HOST);
        String vScheme = vTarget.getScheme();
        String vHost = vTarget.getHost();
        return vScheme != null && (vScheme.equalsIgnoreCase("http") || vScheme.equalsIgnoreCase("https"))
                && vHost != null && vHost.equalsIgnoreCase(vBase.getHost());
    }

    /**
     * Empty start and end times make this the last-location request. Its reply is recognised in
     * onEventMainThread by the caller string naming this method.
     */
    private void getLastLocation() {
        if (mUserID != null && !mUserID.isEmpty()) {
            mSProxy.Method("GetLocation", mUserID, mImei, "", "");
        }
    }

    /**
     * Without a last-location time no request is sent, and with no reply arriving, nothing
     * schedules the next poll.
     */
    private void getTracks() {
        if (mDeviceDetail != null && mDeviceDetail.time != null) {

            // Resumes from the last point already received. Before any points exist, it starts one
            // second after the last location, so that point is not fetched again. For example, a
            // time ending 12:00:59 gives a start ending 12:01:00.
            mStartTime = mTracks.size() > 0 ? mTracks.get(mTracks.size() - 1).gpsTime : addSecTime(mDeviceDetail.time, 1);
            LogUtil.e("tracklog", "========mStartTime========: " + mStartTime);
            if (mUserID != null && !mUserID.isEmpty()) {
                mSProxy.Method("GetLocation", mUserID, mImei, mStartTime, mEndTime);
            }
        }
    }

    /**
     * Parses the time to milliseconds, adds pIncrement seconds and formats it back, so minute,
     * hour and day roll over as a normal date does.
     */
    private String addSecTime(String pTime, int pIncrement) {
        long vTemp = DateToStringUtils.dateStr2Long(pTime);
        return DateToStringUtils.longToDateFormat(vTemp + pIncrement * 1000, "yyyy-MM-dd HH:mm:ss");
    }

    private void initView() {

        //设置控件的值
        tvShare.setText(mLanguageUtil.getString("device_share_foot_text"));
        mTvDetail.setText(mLanguageUtil.getString("common_info"));
        tvLocationTime.setText(mLanguageUtil.getString("common_location_time_text"));
        tvShareCommunicate.setText(mLanguageUtil.getString("common_communicate_time_text"));//通讯时间
        tvShareAddress.setText(mLanguageUtil.getString("common_address_text"));
        mAddr.setText(mLanguageUtil.getString("main_device_addr_get_ing"));
        mAcc.setText(mLanguageUtil.getString("main_device_detail_acc"));//acc
        tvSpeedDetail.setText(mLanguageUtil.getString("main_device_detail_speed"));//速度

        //结束时间设为一年以后
        Calendar vCalendar = Calendar.getInstance();
        // Setting the end one year ahead keeps the polling window open-ended, so newly reported
        // points always fall inside it.
        vCalendar.add(Calendar.YEAR, 1);
        mEndTime = Functions.longToDateFormat2(vCalendar.getTimeInMillis());

        mTrackColor = getResources().getColor(R.color.common_mark_my_text);

        // The slide callback drives both the address lookup and the start of polling; see
        // onSilideBottomPanel.
        mBottomPanel.setOnSilideBottomPanelListener(this);//设置滑动底部面板动画的监听
        // 点击切换底部车辆信息面板的显示
        mTvDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 如果底部信息面板处于打开状态
                if (mBottomPanel.isPanelShowing()) {
                    // 则隐藏
                    mBottomPanel.hidePanel();
                } else {
                    // 否则展开底部面板
                    mBottomPanel.displayPanel();
                }
            }
        });

    }

    // 初始化标题栏
    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("common_track"));
        //隐藏返回按钮
        mNavigation.setShowBackButton(false);
        // 设置要显示的图片右标题
        mNavigation.setShowRightImage(true);
        //设置把要显示的右标图片
        mNavigation.getRightIv().setBackgroundResource(R.drawable.trace_swich);
        // 设置监听右按钮的点击事件
        mNavigation.getRightIv().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1 is matched in onActivityResult, which reads the chosen device
                // from the result.
                startActivityForResult(new Intent(DeviceTrackWebActivity.this, DeviceGroupingBomb.class), 1);
            }
        });
    }

    /**
     * 获取详细车辆值
     */
    public void getDeviceDetail() {
        // Used only when a newly chosen device is missing from mAllDevices. The GetCarDetail reply
        // stores its activation and expiry flags, then requests its last location.
        mSProxy.Method("GetCarDetail", mImei);
    }

    /**
     * 响应页面请求回来的值
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On success, data must carry an "OrganizeDetail" extra, since it is cast and dereferenced
        // without a check.
        if (resultCode == Activity.RESULT_OK && requestCode == 1) {//选择了其中一个车辆
            OrganizeDetail vDetail = (OrganizeDetail) data.getSerializableExtra("OrganizeDetail");
            mImei = vDetail.imei;
            mDeviceName = vDetail.deviceName;
            mIsChangeCar = true;
            //查找车辆是否在列表中
            boolean isHere = false;
            // The loop has no break, so the last matching entry wins. If there is no match, the
            // flags keep the previous device's values until the GetCarDetail reply replaces them.
            for (Device device : mAllDevices) {
                if (device.imei.equals(mImei)) {
                    mActivationFlag = device.activationFlag;
                    mExpireFlag = device.expireFlag;
                    isHere = true;
                }
            }
            //清除当前轨迹
            cancelTrack();
            refreshPartOfBottom();
            //初始状态为不点击
            mBottomPanel.hidePanel();
            mShare.setEnabled(false);

            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
            mTvDetail.setCompoundDrawables(drawable, null, null, null);
            //加载最新的车辆内容
            if (!isHere) {
                //获取车辆详情以得到激活和过期状态
                getDeviceDetail();
            } else {
                //获取最新车辆的位置
                getLastLocation();
            }
            // Reloads the tracking page so its imei parameter matches the newly chosen device.
            initWebView();
        }
        //选择分享时长
        if (requestCode == 2 && data != null) {

            try {
                int position = data.getIntExtra("dialogPosition", 0);
                mSpener.setText(meunList.get(position));

                // Maps the menu position to hours: 0 gives 1, 1 gives 3, 2 gives 6 and 3 gives 12.
                // Any other position keeps the previous mValidhour.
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
                    default:
                        break;
                }
                // Rebuilds shareUrl with the new duration. For example, picking position 1 ends
                // the URL with "&validhour=3". For other map types shareUrl is left as it was, so
                // the value in effect is whichever of this line or the GetDeviceinfoDes reply set
                // it last.
                if (Constant.MAP_TYPE.equalsIgnoreCase("google")) {
                    shareUrl = Constant.SHARE_TRACK_URL + "/api/share?ver=2&method=" + Constant.MEATHD_NAME + "&deviceinfo=" + des + "&validhour=" + mValidhour;
                } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {

                    shareUrl = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/share?ver=2&method=" + "trackDevice" + "&deviceinfo=" + des +
                            "&validhour=" + mValidhour;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Falls back to the imei when no device name is known.
     */
    private void refreshPartOfBottom() {
        //显示车子的名称
        String s = mDeviceName == null ? mImei : mDeviceName;
        mDeviceNameTV.setText(s);

    }

    /**
     * When speedType is not "0", a label replaces the number: "1" normal, "2" faster, "3" none,
     * and any other code leaves mSpeed unchanged. When speedType is "0", negative speeds show as
     * "0km/h" and others as the raw value; for example 42.5 shows "42.5km/h". speedType must be
     * non-null.
     */
    private void toRefreshViewSpeedAndTime(String speedType, double pSpeed, String pTime) {
        Log.e("tracklog", "====== speedType =====: " + speedType);
        if (!speedType.equals("0")) {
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
        } else {
            //解析速度
            if (pSpeed < 0) {
                setTextOrEmpty(mSpeed, "0km/h");
            } else {
                setTextOrEmpty(mSpeed, pSpeed + "km/h");
            }
        }
        //解析时间
        setTextOrEmpty(mLocateTime, pTime);
    }

    private void refreshView(DeviceLocation pDetail) {
        if (pDetail != null) {
            //是否显示ACC

            if (pDetail != null) {//accFlag为1时隐藏ACC，为0时显示
                // The flag is read from mDeviceDetail, not pDetail. A value other than "1" or "0"
                // leaves the ACC row's visibility as it was.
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
            String vStatus = "";
            // Precedence runs unactivated, then expired, then live status. For a live device, a
            // speedType other than "0" on a device that is not offline overrides the status with
            // "online". For example, status "1" with speedType "2" first picks static, then is
            // shown as online with the running background.
            if (mActivationFlag.equals("0")) {//0为未激活
                vStatus = mLanguageUtil.getString("main_device_status_unactivated");
                mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
            } else {

                if (mExpireFlag.equals("0")) {//0为过期
                    vStatus = mLanguageUtil.getString("device_expire");
                    mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                } else {
                    //状态的判断
                    switch (pDetail.status) {
                        case "0"://离线
                            mStatus.setBackgroundResource(R.drawable.common_item_state_offline_shape);
                            vStatus = mLanguageUtil.getString("main_device_status_offline");
                            break;
                        case "1"://静止
                            mStatus.setBackgroundResource(R.drawable.common_item_state_static_shape);
                            vStatus = mLanguageUtil.getString("main_device_status_static");
                            break;
                        case "2"://运动
                            mStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                            vStatus = mLanguageUtil.getString("main_device_status_running");
                            break;
                    }
                    //如果速度类型不为0且设备不离线时显示在线
                    if (!pDetail.speedType.equalsIgnoreCase("0") && !pDetail.status.equalsIgnoreCase("0")) {
                        vStatus = mLanguageUtil.getString("common_online");
                        mStatus.setBackgroundResource(R.drawable.common_item_state_running_shape);
                    }
                }
            }

            setTextOrEmpty(mStatus, vStatus);
            // Appends the idle-time text from getIdelTiem to whatever setTextOrEmpty has just
            // written.
            mStatus.setText(mStatus.getText() + pDetail.getIdelTiem());
            //显示定位方式
            int locateType = -1;
            // An unrecognised posType leaves locateType at -1, so no case below runs and the
            // previous locate text stays. An empty posType hides the satellite count but keeps the
            // old locate label.
            switch (pDetail.posType) {
                case "":
                    locateType = 3;
                    break;
                case "GPS":
                    locateType = 0;
                    break;
                case "LBS":
                    locateType = 1;
                    break;
                case "WIFI":
                    locateType = 2;
                    break;
            }
            switch (locateType) {
                case 0:
                    setTextOrEmpty(mLocateType, mLanguageUtil.getString("main_device_list_locate_gps"));
                    mLocateNo.setVisibility(View.VISIBLE);//显示卫星的个数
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
                    break;
            }
            //显示ACC状态
            String vAccStatus;
            // Only "1" counts as ACC on; any other value shows off.
            if (pDetail.acc.equalsIgnoreCase("1")) {
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_on");
            } else {
                vAccStatus = mLanguageUtil.getString("main_device_detail_acc_off");
            }
            setTextOrEmpty(mAccStatus, vAccStatus);
            //解析速度
            setTextOrEmpty(mSpeed, pDetail.getSpeed());
            //解析时间
            setTextOrEmpty(mLocateTime, pDetail.time);
            //解析通讯时间
            setTextOrEmpty(mCommunicateTime, pDetail.lastTime);
            //添加地址
            if (pDetail.lat == null || pDetail.lat.isEmpty() || pDetail.lng.isEmpty()) {
                mAddr.setText(mLanguageUtil.getString("main_device_no_addr"));
                mAddr.setVisibility(View.VISIBLE);
            } else {
                //底部面板展开时才获取地址
                if (mIsShowAddress) {
                    new Map();
                    Map.getAddress(this, pDetail.getMyLatLng().gpsConversion(pDetail.getMyLatLng()), this);
                    mHandler.sendEmptyMessageDelayed(ADDRESS_NO_RESPOND, 10000);
                }
                // The title is shown the first time, or again whenever it has been hidden, for
                // example by an earlier failed lookup.
                if (mIsFirstComming || !mBottomPanel.isPanelTitleShowing()) {
                    //更新切换车辆按钮并显示面板标题
                    controlChangeButton();
                    // Queued on the panel's message queue, so it runs after the current event
                    // finishes rather than in the middle of it.
                    mBottomPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            mBottomPanel.showPanelTitle();//这个方法就是显示车辆的名称、车辆的状态、电量、定位类型、卫星数量、速度、定位时间、地圵地址
                            if (!mImei.isEmpty()) {
                                refreshPartOfBottom();
                            }
                            mShare.setEnabled(true);//分享按钮处于可以点击的状态

                            mTvDetail.setEnabled(true);
                        }
                    });
                    mIsFirstComming = false;
                }
            }
        }
    }

    //设置文本，null时显示为空
    public void setTextOrEmpty(TextView pView, String pText) {
        pView.setText(pText == null ? "" : pText);
    }


    /**
     * 处理请求返回的事件，刷新底部车辆信息
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetLocation"))) {

            PackageModel<DeviceLocation> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                if (vPackageModel.isNullRecord == false) {//有定位信息
                    mBottomPanel.showPanelTitle();//这个方法就是显示车辆的名称、车辆的状态、电量、定位类型、卫星数量、速度、定位时间、地圵地址
                    if (!mImei.isEmpty()) {
                        refreshPartOfBottom();
                    }
                    mShare.setEnabled(true);//分享按钮处于可以点击的状态
                    mTvDetail.setEnabled(true);
                    // The imei check drops replies for a device the user has already switched away
                    // from. Nothing is rescheduled for such a reply, so the old device's poll
                    // chain ends here.
                    if (pEventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation") && vPackageModel.getData().imei.equals(mImei)) {
                        mDeviceDetail = vPackageModel.getData();  //最新的数据
                        MyLatLng vLatLng = new MyLatLng(mDeviceDetail.latitudeAsDouble(), mDeviceDetail.longitudeAsDouble());
                        // The raw reply coordinate is converted before it is stored, while
                        // mStartTrack below keeps the raw values.
                        vLatLng = vLatLng.gpsConversion(vLatLng);
                        mLocatLatlng = vLatLng;
                        mStartTrack = new Track();
                        mStartTrack.lat = mDeviceDetail.latitudeAsDouble();
                        mStartTrack.lng = mDeviceDetail.longitudeAsDouble();
                        mStartTrack.direction = "0";
                        mStartTrack.gpsTime = mDeviceDetail.time;
                        refreshView(vPackageModel.getData());

                    } else if (pEventBusModel.caller.equals("DeviceTrackWebActivity.getTracks") && vPackageModel.getData().imei.equals(mImei)) {
                        // Each polling reply refreshes the panel and schedules the next poll 10
                        // seconds later, whether or not points came back. For example, a first
                        // batch of 3 points is stored as 4, with mStartTrack at the front.
                        refreshView(vPackageModel.getData());
                        if (vPackageModel.getData().gpsPoint != null && vPackageModel.getData().gpsPoint.size() > 0) {
                            List<Track> vTracks = vPackageModel.getData().gpsPoint;
                            if (vTracks.size() > 0 && mStartTrack != null) {
                                vTracks.add(0, mStartTrack);
                                mStartTrack = null;
                            }
                            mTracks.addAll(vTracks);
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
                        } else {
                            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
                        }
                    }
                } else {//没有定位信息
                    // No record for the last location resets the page state and tells the user. No
                    // record for a poll simply retries after 5 seconds.
                    if (pEventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation")) {
                        mShare.setEnabled(false);
                        mTvDetail.setEnabled(false);
                        mBottomPanel.hidePanelTitle();
                        mTvDetail.setEnabled(false);
                        mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                        Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
                        mTvDetail.setCompoundDrawables(drawable, null, null, null);
                        cancelTrack();

                        showToast(mLanguageUtil.getString("common_not_result"));
                    } else {
                        sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                    }

                }

            } else {
                // A non-zero result code is handled like an empty record: the last-location path
                // resets, and the polling path retries after 5 seconds.
                if (pEventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation")) {
                    mShare.setEnabled(false);
                    mTvDetail.setEnabled(false);
                    mBottomPanel.hidePanelTitle();
                    mTvDetail.setEnabled(false);
                    mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                    Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
                    mTvDetail.setCompoundDrawables(drawable, null, null, null);
                    cancelTrack();
                    showToast(mLanguageUtil.getString("common_not_result"));
                } else {
                    sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
                }
            }


        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetLocation"))) {
            // On a send failure, the last location is requested again after 5 seconds through
            // GET_DEVICE_LOCATION. A failed poll is retried after 5 seconds through
            // GET_DEVICE_TRACKS.
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            if (pEventBusModel.caller.equals("DeviceTrackWebActivity.getLastLocation")) {
                mBottomPanel.hidePanelTitle();
                mTvDetail.setEnabled(false);
                mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
                Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
                mTvDetail.setCompoundDrawables(drawable, null, null, null);
                cancelTrack();
                sendMessageDelayed(mHandler, GET_DEVICE_LOCATION, 5000);
            } else {
                sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 5000);
            }
        }
        //获取车辆信息回调
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetCarDetail")) && pEventBusModel.caller.equals("DeviceTrackWebActivity" +
                ".getDeviceDetail")) {
            PackageModel<DeviceDetail> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0 && vPackageModel.isNullRecord == false) {
                DeviceDetail vDevice = vPackageModel.getData();
                mActivationFlag = vDevice.activationFlag;
                mExpireFlag = vDevice.expireFlag;
                getLastLocation();
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetCarDetail")) && pEventBusModel.caller.equals("DeviceTrackWebActivity" +
                ".getDeviceDetail")) {
            showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
            mBottomPanel.hidePanelTitle();
            mTvDetail.setEnabled(false);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
            mTvDetail.setCompoundDrawables(drawable, null, null, null);
        }


        // No caller check here, so any GetDeviceinfoDes success replaces des and shareUrl. The
        // encoded string is appended as it came back.
        if (pEventBusModel.flag.equals(C.message.getSuccessFlag("GetDeviceinfoDes"))) {
            PackageModel<String> vPackageModel = pEventBusModel.getData();
            if (pEventBusModel.getCode() == 0) {
                des = vPackageModel.getData();

                shareUrl = Constant.SHARE_API_HOST + (Constant.SHARE_API_HOST.endsWith("/") ? "" : "/") + "track?ciphertext=" + des;
                LogUtil.e("tracklog", shareUrl);
            } else {
                showToast(RetCode.getCodeMsg(this, vPackageModel.code));
            }
        } else if (pEventBusModel.flag.equals(C.message.getFailureFlag("GetDeviceinfoDes"))) {
            showToast(RetCode.getCodeMsg(this, pEventBusModel.getCode()));
        }
    }

    /**
     * 取消轨迹
     */
    private void cancelTrack() {
        mShare.setEnabled(false);
        mHandler.removeMessages(GET_DEVICE_TRACKS);
        if (movecarHandler != null) {
            movecarHandler.removeMessages(0);
        }
        mMarkerStart = null;
        mMarkerEnd = null;
        mMyPolylineTrack = null;
        mSegmentLineTrack = null;
        mPoints.clear();
        mTempPoints.clear();
        mTracks.clear();
        mStartTime = "";
        if (isErroPanoramaOpen) {
            SharedPre.mSharedPre.setShowpanorama(true);
        } else {
            SharedPre.mSharedPre.setShowpanorama(mIsShowPanoramaing);
        }
    }


    /**
     * 控制当前更换车上的按钮状态
     **/
    private void controlChangeButton() {
        if (mShowDevice == 0) {//如果当前选中的车为第一辆则隐藏前一辆按钮
            mBeforeDevice.setVisibility(View.INVISIBLE);
        } else {
            mBeforeDevice.setVisibility(View.VISIBLE);
        }
        if (mShowDevice == mAllDevices.size() - 1) {//如果当前选中的车已经是最后一个，则隐藏后一辆按钮
            mNextDevice.setVisibility(View.INVISIBLE);
        } else {
            mNextDevice.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取地址回调，显示在底部面板上
     */
    @Override
    public void onGetAddress(String pAddress) {
        mHandler.removeMessages(ADDRESS_NO_RESPOND);
        String s = pAddress.isEmpty() ? mLanguageUtil.getString("main_device_null_addr") : pAddress;
        setTextOrEmpty(mAddr, s);
    }

    @Override
    public void onPause() {
        isPause = true;
        super.onPause();
    }

    @Override
    public void onResume() {
        isPause = false;
        super.onResume();

    }

    @Override
    public void onDestroy() {
        isDestrpy = true;
        if (instance == this) {
            instance = null;
        }
        cancelTrack();
        ShareSDK.stopSDK(this);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Created during field initialisation on the main thread, so messages are handled on the main
     * looper, where views may be touched.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ADDRESS_NO_RESPOND:
                    mAddr.setText(mLanguageUtil.getString("main_device_null_addr"));
                    break;
                case GET_DEVICE_INDEX:
                    // The match ignores case. If no device matches, mShowDevice stays at its
                    // previous value, 0 on first launch.
                    if (mImei != null) {
                        for (int i = 0; i < mAllDevices.size(); i++) {
                            if (mImei.equalsIgnoreCase(mAllDevices.get(i).imei)) {
                                mShowDevice = i;
                                break;
                            }
                        }
                    }
                    break;
                case GET_DEVICE_TRACKS:
                    // Clears any duplicate queued poll before requesting, so only one poll chain
                    // runs. For example, if a panel-open schedule and a reply schedule are both
                    // pending, the first to fire removes the other.
                    removeMessages(GET_DEVICE_TRACKS);
                    getTracks();
                    break;
                case GET_DEVICE_LOCATION:
                    removeMessages(GET_DEVICE_LOCATION);
                    getLastLocation();
                    break;

            }
        }
    };

    @Override
    public void onDescriptionLoadEnd(String description) {

    }

    /**
     * The panorama callbacks only relay codes to mPanoramaHandler, so any state change happens on
     * that handler's thread.
     */
    @Override
    public void onLoadPanoramaBegin() {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_BEGIN);
    }

    @Override
    public void onLoadPanoramaEnd(String info) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_END);
    }

    @Override
    public void onLoadPanoramaError(String error) {
        mPanoramaHandler.sendEmptyMessage(PANORAMA_ERRO);
    }

    @Override
    public void onMessage(String message, int type) {

    }

    @Override
    public void onCustomMarkerClick(String markerId) {

    }

    /**
     * Only PANORAMA_END has an effect, clearing isErroPanoramaOpen. The begin and error codes are
     * received but do nothing.
     */
    Handler mPanoramaHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case PANORAMA_BEGIN:

                    break;
                case PANORAMA_END:
                    isErroPanoramaOpen = false;
                    break;
                case PANORAMA_ERRO:

                    break;

            }
        }
    };

    /**
     * Share link lifetime in hours. It defaults to 1 and is updated from the duration picker's
     * result.
     */
    private int mValidhour = 1;

    @Override
    public void onSilideBottomPanel(boolean isPanelShow) {
        mIsShowAddress = isPanelShow;
        Object vEmptTag = mTitleView.getChildAt(0).getTag();
        mBeforeDevice.setVisibility(View.GONE);
        mNextDevice.setVisibility(View.GONE);
        mBeforeFl.setEnabled(false);
        mNextFl.setEnabled(false);
        if (isPanelShow) {
            if (vEmptTag != null && vEmptTag.equals(TAG_EMPT)) {//footview隐藏时用于占位的层数
                mTitleView.removeView(mEmptView);
            }
            // The only place in the page that starts polling without a previous reply, so the
            // trail first updates once the panel is opened.
            sendMessageDelayed(mHandler, GET_DEVICE_TRACKS, 10000);
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_3));
            Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_press);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
            mTvDetail.setCompoundDrawables(drawable, null, null, null);
        } else {
            mTvDetail.setTextColor(getResources().getColor(R.color.common_text_1));
            Drawable drawable = getResources().getDrawable(R.drawable.trace_detail_nomal);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//s设置边界
            mTvDetail.setCompoundDrawables(drawable, null, null, null);
            //创建占位的空白View
            if (mEmptView == null) {
                mEmptView = new View(this);
                mEmptView.setTag(TAG_EMPT);
            }
        }
    }

    @OnClick({R.id.device_track_share_foot_arrow_down, R.id.device_track_share_layout
            , R.id.share_confirm, R.id.ll_share})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.device_track_share_foot_arrow_down://控制车辆信息映入和退出
                if (mBottomPanel.isPanelShowing()) {//如果面板处于打开状态
                    mBottomPanel.hidePanel();
                } else {

                    mBottomPanel.displayPanel();

                }
                break;
            // Asks for the encoded device string and opens the popup at once. shareUrl is only
            // rebuilt when that reply arrives, so a confirm uses whatever shareUrl holds at the
            // moment of the tap.
            case R.id.device_track_share_layout://获取分享用的设备加密信息并显示分享窗口
                mSProxy.Method("GetDeviceinfoDes", mImei);
                showShareWindow();
                break;
            case R.id.ll_share:
                mPopupWindow.dismiss();
                break;
            case R.id.share_confirm:

                // Sharing needs the agreement box ticked; otherwise only a prompt is shown and the
                // popup stays open.
                if (mCheckBox.isChecked()) {
                    mPopupWindow.dismiss();
                    // Google maps and the package above go to the system chooser with the link in
                    // plain text, and Baidu opens the in-app share dialog. Any other map type only
                    // closes the popup.
                    if (Constant.MAP_TYPE.equalsIgnoreCase("google") || QQT_PACKAGENAME.equals(getPackageName())) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("text/plain");
                        intent.putExtra(Intent.EXTRA_SUBJECT, mLanguageUtil.getString("my_position"));
                        intent.putExtra(Intent.EXTRA_TEXT, mLanguageUtil.getString("point_me_my_position") + shareUrl);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(Intent.createChooser(intent, mLanguageUtil.getString("my_share")));
                    } else if (Constant.MAP_TYPE.equalsIgnoreCase("baidu")) {
                        openShareWindow();
                    }
                } else {
                    showToast(mLanguageUtil.getString("agree_agreement"));
                }

                break;
        }
    }

    private CheckBox mCheckBox;
    private TextView mShareConfirm;

    @SuppressLint("NewApi")
    private void showShareWindow() {
        try {

            View vView = LayoutInflater.from(this).inflate(R.layout.popupwindow_confirm, null);
            initWidgets(vView);
            mPopupWindow = new PopupWindow(vView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            mCheckBox = (CheckBox) vView.findViewById(R.id.checkbox);
            mCheckBox.setText(mLanguageUtil.getString("device_share_protocol_text_left"));
            mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            TextView vAgreement = (TextView) vView.findViewById(R.id.id_xieyi);
            vAgreement.setText(mLanguageUtil.getString("agreement_and_private_policy"));
            mShareConfirm = (TextView) vView.findViewById(R.id.share_confirm);
            mShareConfirm.setText(mLanguageUtil.getString("comfirm_share"));
            mCancleShare = (LinearLayout) vView.findViewById(R.id.ll_share);

            mSpener = (TextView) vView.findViewById(R.id.sp_time);
            mSpener.setText(mLanguageUtil.getString("one_hour"));
            meunList = new ArrayList<String>();
            meunList.add(mLanguageUtil.getString("one_hour"));
            meunList.add(mLanguageUtil.getString("three_hour"));
            meunList.add(mLanguageUtil.getString("six_hour"));
            meunList.add(mLanguageUtil.getString("twelve_hour"));
            // The arrow and the duration text both open the same bottom picker with request code
            // 2, which onActivityResult turns into mValidhour.
            vView.findViewById(R.id.spinner_right).setOnClickListener(new View.OnClickListener() { //选择分享时长
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(DeviceTrackWebActivity.this, ActivityDialogInBottom.class);
                    i.putStringArrayListExtra("menulist", meunList);
                    startActivityForResult(i, 2);
                }
            });

            mSpener.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent i = new Intent(DeviceTrackWebActivity.this, ActivityDialogInBottom.class);
                        i.putStringArrayListExtra("menulist", meunList);
                        startActivityForResult(i, 2);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Changes the confirm button's look to match the checkbox. The click handler still
            // checks isChecked itself.
            mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    Drawable vDrawable;
                    if (isChecked) {
                        vDrawable = getResources().getDrawable(R.drawable.device_share_agree_shape_clickble);
                        mShareConfirm.setTextColor(getResources().getColor(R.color.common_white));
                    } else {
                        vDrawable = getResources().getDrawable(R.drawable.device_share_agree_shape_unclicke);
                        mShareConfirm.setTextColor(getResources().getColor(R.color.common_item_gray_text));
                    }
                    mShareConfirm.setBackground(vDrawable);
                }
            });

            String vStr = mLanguageUtil.getString("agreement_and_private_policy");
            SpannableString sp = new SpannableString(vStr);
            // Both spans cover the whole text.
            sp.setSpan(new URLSpanNoUnderline("http://app.tracker.example/api/share?ver=2&method=traceAgreement"), 0, vStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            sp.setSpan(new ForegroundColorSpan(0xff3e99ff), 0, vStr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            vAgreement.setText(sp);
            // Without LinkMovementMethod, taps on the URL span would not open the link.
            vAgreement.setMovementMethod(LinkMovementMethod.getInstance());

            mCancleShare.setOnClickListener(this);
            mShareConfirm.setOnClickListener(this);

            mPopupWindow.setOutsideTouchable(true);
            // setOutsideTouchable works together with a background drawable, so a background is
            // set so that touches outside can dismiss the popup.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x888888));
            mPopupWindow.showAtLocation(mShare, Gravity.BOTTOM, 0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the localised label for the share-duration row of the popup.
     */
    private void initWidgets(View view) {
        TextView tvShareTime = (TextView) view.findViewById(R.id.tv_share_time);
        tvShareTime.setText(mLanguageUtil.getString("common_share_time_text"));

    }

    private TextView mSpener;
    private ArrayList<String> meunList;
    private String shareUrl;
    private String des = "";
    private ShareDialog shareDialog;

    /**
     * Builds a new dialog each time. Items are told apart by their displayed label text, compared
     * with the localised strings, and the "QQ" label is compared as a literal.
     */
    private void openShareWindow() {
        shareDialog = new ShareDialog(this);

        shareDialog.setQRcodeGone(true);
        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                shareDialog.dismiss();

            }
        });
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                Platform.ShareParams sp = new Platform.ShareParams();

                sp.setTitle(mLanguageUtil.getString("my_position"));

                sp.setText(mLanguageUtil.getString("point_me_my_position"));
                sp.setUrl(shareUrl);
                sp.setTitleUrl(shareUrl);
                String vPath = Functions.getIconPath(DeviceTrackWebActivity.this, "shareIcon.png");
                sp.setImagePath(vPath);
                sp.setShareType(Platform.SHARE_WEBPAGE);

                // Copy puts the "my position" text and shareUrl on the clipboard instead of
                // calling a platform.
                if (item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    //获取剪贴板管理器：
                    String string = mLanguageUtil.getString("my_position") + shareUrl;
                    ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData vClipData = ClipData.newPlainText("text", string);
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(vClipData);
                    showToast(mLanguageUtil.getString("copy_succ"));

                } else {
                    Platform vPlatform = null;
                    if (item.get("ItemText").equals(mLanguageUtil.getString("wechat"))) {
                        vPlatform = ShareSDK.getPlatform(Wechat.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("friend"))) {
                        vPlatform = ShareSDK.getPlatform(WechatMoments.NAME);
                    } else if (item.get("ItemText").equals("QQ")) {
                        vPlatform = ShareSDK.getPlatform(QQ.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("qzone"))) {
                        vPlatform = ShareSDK.getPlatform(QZone.NAME);
                    } else if (item.get("ItemText").equals(mLanguageUtil.getString("weibo"))) {
                        // Weibo gets the link inside the text itself, replacing the shorter text
                        // set above.
                        vPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        String vS = mLanguageUtil.getString("my_position") + shareUrl;
                        sp.setText(vS);
                    }
                    // Each label that reaches this line must match one of the branches above,
                    // because vPlatform is used here without a null check.
                    vPlatform.setPlatformActionListener(DeviceTrackWebActivity.this);
                    vPlatform.share(sp);
                }
                shareDialog.dismiss();

            }

        });

    }

    @Override
    public void onCancel(Platform platform, int action) {
        handler.sendEmptyMessage(5);

    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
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
    public void onError(Platform platform, int action, Throwable throwable) {
        throwable.printStackTrace();
        Message msg = new Message();
        msg.what = 6;
        msg.obj = throwable.getMessage();
        handler.sendMessage(msg);

    }

    /**
     * Relays ShareSDK outcomes to toasts on this handler's thread, the main thread where it was
     * created.
     */
    Handler handler = new Handler() {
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
                default:

                    break;
            }
        }
    };
}
