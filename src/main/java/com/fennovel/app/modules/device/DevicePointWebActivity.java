/*
 * Shows a device's trajectory history as a web page inside a WebView, building a request URL on
 * the API host from a time range, the device IMEI, the login token and the user ids. onCreate
 * reads the intent and stored user id to build the initial points URL, then configures the WebView
 * and loads it. A button in the navigation bar flips between the points endpoint and the line
 * endpoint, rebuilding the URL and reloading the page each time. The time range is taken from
 * static fields, so their values when the activity starts decide what the first request asks for.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.DataString;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;

public class DevicePointWebActivity extends BaseActivity {

    @ViewInject(R.id.device_point_webview)
    WebView mWebView;

    /**
     * Static and shared by every instance; the time values are read from here when building each
     * URL, and they stay empty unless assigned.
     */
    public static String mStartTime = "";
    public static String mEndTime = "";
    public static String mImei = "";
    public static String mIcon = "";
    public static String mDeviceName = "";
    public DataString mDataString;
    private SharedPre mSharedPre;
    private String mMainUserID;
    /**
     * True while the points (track) endpoint is shown; it starts true to match the URL built in
     * initDatas and the line icon set on the button.
     */
    private boolean isPoints = true;
    private String mUrl;
    private String mTipFlag = "";
    /**
     * This path already carries a query string, so the end time is appended with its own
     * "&endTime=" key.
     */
    private final String LINE = "api/trajectory?ver=2&isTrack=1";
    /**
     * Ends with "endTime=", so the end time value is concatenated directly after this path.
     */
    private final String POINT = "api/trajectory_track?ver=2&endTime=";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_point_web);
        super.onCreate(savedInstanceState);
        // initDatas must run first, because initView loads the mUrl it builds.
        initDatas();
        initView();
    }

    @Override
    public void initNavigationBar() {
        final ImageView imageView = new ImageView(this);
        imageView.setImageResource(R.drawable.device_change_line);

        // Toggles between the line (trajectory) view and the points (track) view
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeat taps are ignored, so one tap toggles the view only once.
                if (!Functions.isFastClick()) {
                    if (isPoints) {
                        isPoints = false;
                        imageView.setImageResource(R.drawable.device_change_points);
                        mUrl = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/")
                                + LINE
                                + "&endTime=" + URLEncoder.encode(mEndTime)
                                + "&startTime=" + URLEncoder.encode(mStartTime)
                                + "&imei=" + URLEncoder.encode(mImei)
                                + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken)
                                + "&userId=" + URLEncoder.encode(mMainUserID)
                                + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
                    } else {
                        isPoints = true;
                        imageView.setImageResource(R.drawable.device_change_line);
                        mUrl = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/")
                                + POINT
                                + mEndTime
                                + "&startTime=" + URLEncoder.encode(mStartTime)
                                + "&imei=" + URLEncoder.encode(mImei)
                                + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken)
                                + "&userId=" + URLEncoder.encode(mMainUserID)
                                + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
                    }
                    // Reloads the page with whichever URL the toggle just built.
                    mWebView.loadUrl(mUrl);
                }
            }
        });
        getNavigation().setNavTitle(mLanguageUtil.getString("device_trace_display_track"));
        getNavigation().clearRightBar();
        getNavigation().addRightBar(imageView);
        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initDatas() {
        mDataString = new DataString(this);
        mIcon = getIntent().getStringExtra("icon");
        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mTipFlag = getIntent().getExtras().getString("tripflag");

        mSharedPre = SharedPre.getInstance(this);
        // The stored main user id is sent as userId, while the current user's id is sent as
        // subUserId.
        mMainUserID = mSharedPre.getUserID();
        // The initial URL always targets the points endpoint, matching isPoints being true.
        mUrl = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/")
                + POINT
                + mEndTime
                + "&startTime=" + URLEncoder.encode(mStartTime)
                + "&imei=" + URLEncoder.encode(mImei)
                + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken)
                + "&userId=" + URLEncoder.encode(mMainUserID)
                + "&subUserId=" + URLEncoder.encode(GlobalData.getUser().id);
    }

    private void initView() {

        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Each load is fetched from the network rather than from the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.loadUrl(mUrl);

        mWebView.setWebChromeClient(new WebChromeClient() {
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }
}
