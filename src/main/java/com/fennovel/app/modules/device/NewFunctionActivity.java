/*
 * Shows the release notes for the installed app version in a WebView. onCreate reads the version
 * code and package name from the PackageManager, then sends them with the platform "android" to
 * ConnectServiceImpl.getNewFunction, and the Observer callbacks switch the progress dialog and the
 * LoadingView. On a successful reply the body becomes a PackageModel whose data is an HTML
 * fragment. That fragment gets an image width style, has some HTML entities unescaped and is
 * loaded as inline HTML. onDestroy clears the WebView cache, history and session cookies.
 */
package com.fennovel.app.modules.device;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.gson.reflect.TypeToken;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.protocol.ConnectServiceImpl;
import com.fennovel.app.views.LoadingView;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.IOException;

import okhttp3.ResponseBody;

import rx.Observer;

/**
 * 类描述：新功能介绍
 */
@ContentView(R.layout.set_new_function)
public class NewFunctionActivity extends BaseActivity {

    @ViewInject(R.id.help_web)
    WebView mWebView;
    @ViewInject(R.id.loadingview)
    LoadingView loadView;
    /**
     * Holds the HTML markup from the server and is rewritten in place before loading; despite its
     * name it is not a file path.
     */
    private String mHtmlPath;
    /**
     * Stays 0, as does mAppName stay null, if the package lookup fails, and both are still sent as
     * request parameters.
     */
    private int mVersionCode;
    private String mAppName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getAppVersion must run first because the request below reads mVersionCode and mAppName.
        getAppVersion();
        getNewFunctionAtVersion();
    }

    private void getAppVersion() {
        // 获取packagemanager的实例
        PackageManager packageManager = MainApplication.getInstance().getPackageManager();
        try {
            // Flags 0 asks only for basic package info, which is enough for versionCode and
            // packageName.
            PackageInfo packInfo = packageManager.getPackageInfo(MainApplication.getInstance().getPackageName(), 0);
            mVersionCode = packInfo.versionCode;
            mAppName = packInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //获取该版本新说明
    private void getNewFunctionAtVersion() {
        showProgressDialog(mLanguageUtil.getString("common_loading"));
        // The version code is sent as text, so version 42 goes out as "42".
        ConnectServiceImpl.getNewFunction("android", mVersionCode + "", mAppName, new Observer<ResponseBody>() {
            @Override
            public void onCompleted() {
                // onNext has already hidden the loading view, or shown it again when reading the
                // body failed, so it is left as onNext set it.
                closeProgressDialog();
            }

            @Override
            public void onError(Throwable pE) {
                // A failed request leaves the empty-state view visible with the "no new features"
                // text, and a toast shows the same text.
                closeProgressDialog();
                showToast(mLanguageUtil.getString("no_new_features"));
                loadView.setVisibility(View.VISIBLE);
                loadView.showNoResultData(mLanguageUtil.getString("no_new_features"));
                EventBusModel event = new EventBusModel(C.message.getFailureFlag("getNewFunctionAtVersion"));
                event.json = pE.getMessage();
                Log.e("lzx", "onError: " + event.json);
                event.cls = new TypeToken<PackageModel>() {
                }.getType();
            }

            @Override
            public void onNext(ResponseBody pResponseBody) {
                // The loading view is hidden before parsing and shown again only if reading the
                // body throws.
                loadView.setVisibility(View.GONE);
                closeProgressDialog();
                try {
                    EventBusModel event = new EventBusModel(C.message.getSuccessFlag("getNewFunctionAtVersion"));
                    // string() reads the whole body and can throw IOException, which the catch
                    // below turns into the empty-state view.
                    event.json = pResponseBody.string();
                    event.cls = new TypeToken<PackageModel<String>>() {
                    }.getType();
                    // getData is called only after json and cls are set, and its result is cast to
                    // PackageModel<String>.
                    PackageModel<String> packageModel = (PackageModel<String>) event.getData();
                    closeProgressDialog();
                    // Code 0 with a record loads the page; code 0 with isNullRecord leaves the
                    // WebView blank with no message; any other code shows a toast.
                    if (packageModel.code == 0) {
                        if (!packageModel.isNullRecord) {
                            mHtmlPath = packageModel.getData();
                            Log.e("yzy", "onNext: " + mHtmlPath);
                            WebSettings ws = mWebView.getSettings();
                            // NARROW_COLUMNS fits text columns to the screen width, and
                            // LOAD_NO_CACHE makes resources load fresh each time.
                            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
                            // The prepended style caps every image at 345 CSS pixels so wide
                            // pictures do not overflow the page.
                            mHtmlPath = "<head><style>img{max-width:345px !important;}</style></head>" + mHtmlPath;
                            // Order matters here. "&amp;" is removed entirely rather than turned
                            // into "&", so a double-escaped "&amp;lt;" first becomes "&lt;" and
                            // then "<" on the next lines.
                            mHtmlPath = mHtmlPath.replaceAll("&amp;", "");
                            // replaceAll takes a regex, but these patterns hold no special
                            // characters and match literally, so "&lt;p&gt;" ends as "<p>".
                            mHtmlPath = mHtmlPath.replaceAll("&quot;", "\"");
                            mHtmlPath = mHtmlPath.replaceAll("&lt;", "<");
                            mHtmlPath = mHtmlPath.replaceAll("&gt;", ">");
                            // The string is loaded as inline UTF-8 HTML rather than fetched from a
                            // URL; with a null base URL, relative links have no page origin to
                            // resolve against.
                            mWebView.loadDataWithBaseURL(null, mHtmlPath,
                                    "text/html", "utf-8", null);
                            Log.e("lun", mHtmlPath);
                        }
                    } else {
                        showToast(mLanguageUtil.getString("common_not_result"));
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    loadView.setVisibility(View.VISIBLE);
                    loadView.showNoResultData(mLanguageUtil.getString("no_new_features"));
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_function_text"));
        getNavigation().setShowBackButton(false);
    }

    @Override
    public void onDestroy() {
        // Clearing runs before super.onDestroy while the WebView is still usable.
        clearWebViewCache();
        super.onDestroy();
    }

    public void clearWebViewCache() {
        // CookieSyncManager.getInstance throws IllegalStateException unless createInstance was
        // called first.
        CookieSyncManager.createInstance(this);
        CookieSyncManager.getInstance().startSync();
        CookieManager.getInstance().removeSessionCookie();
        // true also deletes the disk cache, not just the in-memory one.
        mWebView.clearCache(true);
        mWebView.clearHistory();
    }
}
