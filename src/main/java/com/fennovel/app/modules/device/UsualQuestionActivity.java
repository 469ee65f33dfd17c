/*
 * Shows the frequently asked questions page from the API host in a WebView. onCreate configures
 * the view and loads the page, and the WebViewClient shows a loading dialog on the first load,
 * closes it when a page finishes, and shows the error view on failure. Both the navigation back
 * button and the hardware back key step back through the page history and close the screen only
 * when there is none.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 常见问题
 */
@ContentView(R.layout.activity_usual_question)
public class UsualQuestionActivity extends BaseActivity {

    @ViewInject(R.id.device_usualqusetion_webView)
    private WebView mWeb;    						// 常见问题WebView
    @ViewInject(R.id.device_null_view)
    private View mNullView;    						// 网络异常

    private String TAG = "UsualQuestionActivity...";
    //设置
    private WebSettings settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
            getNavigation().setNavTitle(mLanguageUtil.getString("mine_question_text"));
        getNavigation().setShowBackButton(false);
        // The click handler mirrors onKeyDown: one page of web history back when there is one,
        // otherwise finish.
        getNavigation().findViewById(R.id.views_nav_back_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(mWeb.canGoBack())
                        mWeb.goBack();
                    else
                        finish();
                }
            });
    }
    private String getUrl() {
        // A slash is added only when the host does not already end in one, so the result is always
        // host, one slash, "api/question?ver=2&method=getQuestionPage".
        StringBuffer vUrl = new StringBuffer((new StringBuilder()).append(Constant.API_HOST).
                append(new String(Constant.API_HOST.endsWith("/")?"":"/")).toString()).
                append("api/question?");
        // This request carries no token or sign, only the version and method.
        vUrl.append("ver=").append("2").
                append("&method=").append("getQuestionPage");
        log(vUrl.toString());
        return vUrl.toString();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
        mWeb.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        settings = mWeb.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);						// 使用WebView推荐的窗口
        settings.setSupportZoom(true);                   		//设置内置的缩放控件。
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(true);
        // Single column layout with overview mode fits the question page to the screen width.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setLoadWithOverviewMode(true);
        settings.setDomStorageEnabled(true);
        // A cached copy is used whenever one exists and the network only when it does not;
        // onDestroy clears the cache, so it is emptied each time this screen closes.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);   // 使用缓存
        mWeb.setWebViewClient(new WebViewClient() {   // 系统默认会通过手机浏览器打开网页，为了能够直接通过WebView显示网页，则必须设置
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // The dialog appears only when there is no back history, that is on the first
                // load; pages opened from links inside load without it.
                if (!mWeb.canGoBack()) {
                    showProgressDialog(mLanguageUtil.getString("common_loading"));
                }
                super.onPageStarted(view, url, favicon);
            }
            @Override
            public void onPageFinished(WebView view, String url) {
                closeProgressDialog();
                super.onPageFinished(view, url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                showToast(mLanguageUtil.getString("protocol_send_failure_and_error_code"));
                // The error view is made visible and nothing here hides it again.
                mNullView.setVisibility(View.VISIBLE);
            }
        });
        mWeb.loadUrl(getUrl());
    }

    @Override
    protected void onDestroy() {

        // Cache and history are cleared and the view detached from its parent before destroy(),
        // after which the WebView cannot be used.
        clearWebViewCache();
        if (mWeb.getParent() instanceof ViewGroup) {
            ((ViewGroup) mWeb.getParent()).removeView(mWeb);
        }
        mWeb.destroy();
        super.onDestroy();
    }

    /**
     * 清除缓存
     */
    public void clearWebViewCache() {
        mWeb.clearCache(true);
        mWeb.clearHistory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bt = false;//true表示在html浏览时候，不退出应用（直接操作返回一页），false表示退回java代码
        // Back pops one page of web history while there is one; otherwise the activity handles it
        // normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
            mWeb.goBack();
            bt = true;
        } else {
            bt = super.onKeyDown(keyCode, event);
        }
        return bt;
    }

}
