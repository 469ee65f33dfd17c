/*
 * Shows one device's recorded track in a WebView. initDatas reads the imei, device name and
 * Segment from the intent extras and, when a Segment is present, builds the trajectory URL from
 * its start and end times, the imei and the signed-in user's login token and id. initview then
 * sets up storage and JavaScript on the WebView, loads that URL and keeps every followed link
 * inside the same WebView.
 */
package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.net.URLEncoder;

public class DeviceCheckWebActivity extends BaseActivity {

    @ViewInject(R.id.device_check_webview)
    WebView mWebView;
    private String mUrl;
    private String mStartTime = "";
    private String mEndTime = "";
    private Segment mSegment;
    private String mImei = "";
    private String mDeviceName = "";
    private int mTrackColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_device_check_web);
        super.onCreate(savedInstanceState);
        // initDatas has to run first, since initview loads the mUrl it builds.
        initDatas();
        initview();
    }

    private void initview() {
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Pages are always fetched from the network instead of the cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); //设置 缓存模式
        mWebView.getSettings().setAllowFileAccess(true);
        mWebView.getSettings().setAppCacheEnabled(true); //开启 Application Caches 功能
        mWebView.getSettings().setDomStorageEnabled(true); // 开启 DOM storage API 功能
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.loadUrl(mUrl);
        Log.e("dbg", "url====: " + Constant.API_HOST + "/api/trajectory");
        mWebView.setWebChromeClient(new WebChromeClient() {

        });

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded in this WebView; returning true stops the default handling,
                // which would load it a second time.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initDatas() {

        mImei = getIntent().getExtras().getString("imei");
        mDeviceName = getIntent().getExtras().getString("devicename");
        mSegment = (Segment) getIntent().getExtras().getSerializable("segment");
        if (mSegment != null) {
            mStartTime = mSegment.startTime;
            mEndTime = mSegment.endTime;

            // A slash is added only when API_HOST lacks one, ver and isTrack are fixed at 2 and 0,
            // and each value goes through URLEncoder, so a space inside a time becomes "+".
            mUrl = Constant.API_HOST + (Constant.API_HOST.endsWith("/") ? "" : "/") + "api/trajectory?ver=" + 2 + "&isTrack=0" + "&endTime=" + URLEncoder.encode(mEndTime) + "&startTime=" + URLEncoder.encode(mStartTime) + "&imei=" + URLEncoder.encode(mImei) + "&token=" + URLEncoder.encode(GlobalData.getUser().loginToken) + "&userId=" + URLEncoder.encode(GlobalData.getUser().id);

        }
    }

    @Override
    public void initNavigationBar() {
        mNavigation.setNavTitle(mLanguageUtil.getString("device_trace_display_track"));
    }
}
