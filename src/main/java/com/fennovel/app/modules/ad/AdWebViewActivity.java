/*
 * Hosts a web page in a WebView that can start Alipay and WeChat payments and open a share sheet
 * when the page's script asks for them. onCreate appends the stored user info to the launch URL,
 * sets up the WebView clients and the JsBind bridge, and registers with EventBus. The page reports
 * its success and failure URLs through resultUrl, and a payment outcome then loads one of them;
 * that outcome arrives from the Alipay worker thread, through mHandler, or as a WeChat event
 * routed to wxPayResult. The static fields mWebView, mSuccessUrl, mFailUrl and isCanBackable are
 * shared by these paths and by static wxPayResult, so onCreate resets them. After a success or
 * failure outcome, isCanBackable is false, back closes the screen with RESULT_OK instead of
 * walking page history, and onDestroy releases the WebView, wiping its data when asked to.
 */
package com.fennovel.app.modules.ad;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.util.H5PayResultModel;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.C;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.LogUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.PayResult;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.ShareDialog;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PlatformActionListener so ShareSDK reports each share outcome to this activity, which
 * forwards it to the handler field for toasts.
 */
public class AdWebViewActivity extends BaseActivity implements PlatformActionListener {
    private static final int WHAT_GREQUEST_CODE = 101;
    private static final int SCANNIN_GREQUEST_CODE = 102;
    /**
     * Used as msg.what when the Alipay app path posts its raw result to mHandler.
     */
    public static final int RESULT_CODE_ALI_PAY = 104;
    public static final int RESULT_CODE_QR_SCAN = 162;

    /**
     * Read from the "clear" intent extra; when true, onDestroy wipes cookies, caches and WebView
     * databases before destroying the view.
     */
    public boolean isNeedClear = false;

    private IWXAPI api;
    private PayReq req;

    private String mUrl;
    private View mEmptyView;
    private ProgressBar progressBar;

    /**
     * Static so the static wxPayResult can reach it; a newer instance of this activity overwrites
     * it, which is why onDestroy checks ownership before destroying it.
     */
    private static WebView mWebView;

    /**
     * Stay empty until the page calls resultUrl; a payment outcome before that loads an empty URL.
     */
    private static String mSuccessUrl = "";
    private static String mFailUrl = "";
    /**
     * Turns false once a payment succeeds or fails, which makes back press finish the screen with
     * RESULT_OK.
     */
    public static boolean isCanBackable = true;

    private ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_ad_webview);
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // Statics outlive a previous instance, so they are reset here to keep an old page's URLs
        // and back state from leaking into this one.
        isCanBackable = true;
        mSuccessUrl = "";
        mFailUrl = "";

        mUrl = getIntent().getStringExtra("mUrl");
        isNeedClear = getIntent().getBooleanExtra("clear", false);
        // A missing extra becomes "", so the append below yields just "?userInfo=...".
        mUrl = mUrl == null ? "" : mUrl;

        if (mUrl.contains("?")) {
            mUrl += "&userInfo=" + SharedPre.getInstance(this).getUserInfo();
        } else {
            mUrl += "?userInfo=" + SharedPre.getInstance(this).getUserInfo();
        }

        progressBar = (ProgressBar) this.findViewById(R.id.mall_fragment_progress);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        mEmptyView = this.findViewById(R.id.mall_fragment_empty);
        mWebView = (WebView) this.findViewById(R.id.mall_fragment_webview);

        WebSettings websettings = mWebView.getSettings();

        //不使用缓存
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        //WebView 支持javascript
        websettings.setJavaScriptEnabled(true);
        
        websettings.setUserAgentString("JimiApp/tuqiang/Android");

        // setMixedContentMode exists only from API 21, so older devices keep the WebView default.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        mWebView.loadUrl(mUrl);

        // Page script reaches the JsBind methods through the global name given here, for example
        // JimiApp.wechatpay(json).
        mWebView.addJavascriptInterface(new JsBind(), "JimiApp");

        //设置WebView不使用默认浏览器打开
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {

                final PayTask task = new PayTask(AdWebViewActivity.this);
                final String ex = task.fetchOrderInfoFromH5PayUrl(url);
                if (!TextUtils.isEmpty(ex)) {
                    startAlipay(view, url, task, ex);
                    return false;
                }
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Only a failure of the main page shows the empty view; failed images or scripts
                // leave the page visible.
                if (request.isForMainFrame()) {
                    mEmptyView.setVisibility(View.VISIBLE);
                }
            }

            // The blocking pay calls run on a new thread so the UI thread stays free; with the
            // Alipay app installed the result is posted to mHandler, otherwise the H5 result is
            // handled here and UI work is pushed back with runOnUiThread.
            private void startAlipay(final WebView view, final String url, final PayTask task, final String ex) {
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        System.out.println("payTask:::" + ex);
                        if (checkAliPayInstalled(AdWebViewActivity.this)) {

                            String vResult = task.pay(ex, true);
                            Message msg = new Message();
                            msg.what = RESULT_CODE_ALI_PAY;
                            msg.obj = vResult;
                            mHandler.sendMessage(msg);

                        } else {
                            H5PayResultModel result = task.h5Pay(ex, true);
                            // "9000" shows the success toast and loads the success URL, "8000"
                            // only shows a toast and leaves page and back behaviour unchanged, and
                            // any other code shows the failure toast and loads the failure URL.
                            if (result.getResultCode().equals("9000")) {
                                isCanBackable = false;
                                AdWebViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_success"));
                                        mWebView.loadUrl(mSuccessUrl);
                                    }
                                });
                            } else if (result.getResultCode().equals("8000")) {
                                AdWebViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_sure"));
                                    }
                                });
                            } else {
                                isCanBackable = false;
                                AdWebViewActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showToast(mLanguageUtil.getString("mine_pay_fail"));
                                        mWebView.loadUrl(mFailUrl);
                                    }
                                });
                            }
                        }

                    }
                });
                thread.start();
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // The bar shows for every value below 100 and hides at 100, so a new page load
                // brings it back.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);//加载完网页进度条消失
                } else {
                    progressBar.setVisibility(View.VISIBLE);//开始加载网页时显示进度条
                }
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // The page's title becomes the navigation title, which initNavigationBar limits to
                // one line and 200dp wide.
                getNavigation().setNavTitle(title);
            }
        });
        // Must run before genPayReq, whose sendReq uses this api; the same app id is put into each
        // PayReq.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        api.registerApp("YOUR_WECHAT_APP_ID");

        getNavigation().setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once a payment has concluded, RESULT_OK is set and the screen finishes even if
                // page history remains; otherwise it steps back through history and finishes only
                // when none is left.
                if (mWebView != null) {
                    if (!isCanBackable) {
                        setResult(RESULT_OK);
                    }
                    if (mWebView.canGoBack() && isCanBackable)
                        mWebView.goBack();
                    else
                        finish();
                }
            }
        });
    }

    @Override
    public void initNavigationBar() {
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // 200dp converted to pixels, e.g. a density of 3.0 gives a 600 px limit.
        getNavigation().getNavTitleView().setMaxWidth((int) (200 * dm.density));
        getNavigation().getNavTitleView().setMaxLines(1);
        getNavigation().setShowBackButton(false);
    }

    /**
     * Asks the PackageManager for an activity that handles the alipays scheme; any match counts as
     * installed.
     */
    public boolean checkAliPayInstalled(Context context) {

        Uri uri = Uri.parse("alipays://platformapi/startApp");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(context.getPackageManager());
        return componentName != null;
    }

    /**
     * Scans every installed package for the WeChat package name; a null list counts as not
     * installed.
     */
    public boolean checkWeiXinInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String packageName = pinfo.get(i).packageName;
                if (packageName.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Before onCreate has set the view, keys go straight to the default handling.
        if (mWebView == null)
            return super.onKeyDown(keyCode, event);
        // RESULT_OK is set on any key press once a payment has concluded, so a back press that
        // falls through to super closes the screen with that result.
        if (!isCanBackable) {
            setResult(RESULT_OK);
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back steps through page history only while no payment has concluded; otherwise super
            // handles it and the activity closes.
            if (isCanBackable && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Builds a WeChat PayReq from the page's JSON, which must hold partnerid, prepayid, package,
     * noncestr, timestamp and sign; any missing key throws JSONException, which shows the failure
     * toast and sends nothing.
     */
    private void genPayReq(String prepayInfo) {
        if (!checkWeiXinInstalled(this)) {
            showToast("未检测到手机微信客户端，无法调用微信支付！");
            return;
        } else {
            req = new PayReq();
            byte[] buf = prepayInfo.getBytes();
            // Length is zero only for an empty string, which wechatpay already filters out before
            // calling here.
            if (buf != null && buf.length > 0) {
                String content = new String(buf);
                try {
                    JSONObject vJson = new JSONObject(content);
                    req.appId = "YOUR_WECHAT_APP_ID";
                    req.partnerId = vJson.getString("partnerid");
                    req.prepayId = vJson.getString("prepayid");
                    req.packageValue = vJson.getString("package");
                    req.nonceStr = vJson.getString("noncestr");
                    req.timeStamp = vJson.getString("timestamp");
                    req.sign = vJson.getString("sign");
                    // sendReq only hands the request over; this class reacts to the outcome in
                    // onEventMainThread.
                    api.sendReq(req);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast(mLanguageUtil.getString("mine_pay_fail"));
                }
            } else {
                Log.d("PAY_GET", "返回错误");
            }
        }
    }

    /**
     * Methods marked JavascriptInterface are called by the page's script on a WebView thread, not
     * on the UI thread.
     */
    public class JsBind {

        @JavascriptInterface
        public void wechatpay(String pResult) {
            if (pResult != null && pResult.length() > 0) {
                genPayReq(pResult);
            }
        }

        @JavascriptInterface
        public void shareAdvertisement(String json){
            LogUtil.e("shareAdvertisement: json="+json);
            String title = "";
            String url = "";
            try {
                JSONObject myJsonObject = new JSONObject(json);

                if (json.contains("title")) {title = myJsonObject.getString("title"); }
                if (json.contains("link")){url = myJsonObject.getString("link"); }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (!title.isEmpty() && !url.isEmpty()){
                openShareWindow(title, url);
            }
        }

        @JavascriptInterface
        public void resultUrl(String json){
            LogUtil.e("resultUrl: json="+json);
            try {
                JSONObject myJsonObject = new JSONObject(json);
                if (json.contains("sucessurl")){
                    mSuccessUrl = myJsonObject.getString("sucessurl");
                }
                if (json.contains("failurl")){
                    mFailUrl = myJsonObject.getString("failurl");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each dialog row is a HashMap whose "ItemText" is matched against localized labels, with "QQ"
     * matched literally; the chosen URL goes to the clipboard or to the matching ShareSDK
     * platform, and the dialog is dismissed after any item.
     */
    private void openShareWindow(final String title, final String url) {

        shareDialog = new ShareDialog(AdWebViewActivity.this);

        shareDialog.setCancelButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareDialog.dismiss();
            }
        });
        shareDialog.setQRcodeGone(true);
        shareDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                HashMap<String, Object> item = (HashMap<String, Object>) parent.getItemAtPosition(position);
                final Platform.ShareParams sp = new Platform.ShareParams();
                sp.setTitle(title);
                sp.setUrl(url);
                sp.setTitleUrl(url);
                String vPath = Functions.getIconPath(AdWebViewActivity.this, "shareIcon.png");
                sp.setImagePath(vPath);
                sp.setShareType(Platform.SHARE_WEBPAGE);
                // Copy only puts the link on the clipboard and shows a toast; it starts no share.
                if (item.get("ItemText").equals(mLanguageUtil.getString("copy"))) {
                    String string = url;
                    ClipboardManager cm = (ClipboardManager) getApplicationContext().getSystemService(getApplicationContext().CLIPBOARD_SERVICE);
                    ClipData vClipData = ClipData.newPlainText("text", string);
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
                        // Weibo also gets the link as text, beyond the title, URL and icon every
                        // platform receives.
                        vPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);
                        String vS = url;
                        sp.setText(vS);
                    }
                    // Outcomes arrive through onComplete, onError and onCancel on this activity.
                    vPlatform.setPlatformActionListener(AdWebViewActivity.this);
                    vPlatform.share(sp);
                }
                shareDialog.dismiss();
            }
        });
    }

    /**
     * Receives the Alipay app-path result on the main thread; PayResult parses the raw string and
     * the status codes lead to the same outcomes as the H5 path.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESULT_CODE_ALI_PAY:
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals(resultStatus, "9000")) {

                        showToast(mLanguageUtil.getString("mine_pay_success"));
                        isCanBackable = false;
                        mWebView.loadUrl(mSuccessUrl);
                    } else if (TextUtils.equals(resultStatus, "8000")) {
                        showToast(mLanguageUtil.getString("mine_pay_sure"));
                    } else {
                        showToast(mLanguageUtil.getString("mine_pay_fail"));
                        isCanBackable = false;
                        mWebView.loadUrl(mFailUrl);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Static so it can run without an instance; it acts only while mWebView is set, and any result
     * marks payment concluded, though only 0, 1 and 2 load a page.
     */
    public static void wxPayResult(int result) {
        if (mWebView != null) {
            isCanBackable = false;
            switch (result) {
                case 0:
                    mWebView.loadUrl(mSuccessUrl);
                    break;
                case 1:
                case 2:
                    mWebView.loadUrl(mFailUrl);
                    break;
            }
        }
    }

    /**
     * Maps message codes to toasts: 2 WeChat, 3 Moments, 4 QQ, 5 cancel, 6 error; code 1, sent for
     * Weibo, has no case and shows nothing.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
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
                case 5:
                    showToast(mLanguageUtil.getString("cancle_share"));
                    break;
                case 6:
                    showToast(mLanguageUtil.getString("share_fail"));
                    break;
            }
        }
    };

    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        // Platforms are matched by name, and each success is posted to the handler so its toast
        // runs on the main thread.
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

    @Override
    public void onCancel(Platform platform, int i) {
        // A cancelled Weibo share shows no toast; every other platform shows the cancel message.
        if (platform != ShareSDK.getPlatform(SinaWeibo.NAME)) {
            handler.sendEmptyMessage(5);
        }
    }

    @Override
    protected void onDestroy() {
        // True only when the static field still points at the view in this activity's own layout;
        // if a newer instance replaced it, that view is left alone.
        boolean vOwnsWebView = mWebView != null && mWebView == findViewById(R.id.mall_fragment_webview);

        // Wipes the WebView databases, cookies, cache, history, form data and SSL choices before
        // destroying the view, when the launch intent asked for it.
        if (vOwnsWebView && isNeedClear) {
            AdWebViewActivity.this.deleteDatabase("webview.db");
            AdWebViewActivity.this.deleteDatabase("webviewCache.db");
            //清理cookie
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().removeAllCookies(null);
                CookieManager.getInstance().removeSessionCookie();
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.createInstance(MainApplication.getInstance());
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
            }
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.clearMatches();
            mWebView.clearFormData();
            mWebView.clearSslPreferences();
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Throwable t) {
                t.printStackTrace();
            }
            mWebView = null;
        }
        // Reached with mWebView still set only when the wipe above did not run, so the view is
        // destroyed once either way.
        if (vOwnsWebView && mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
        // Pairs with the register call in onCreate so this destroyed activity gets no more events.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * The WeChat pay result ({"weixinpay", "0" paid, "1" cancelled, "2" failed}) shows its page.
     */
    public void onEventMainThread(EventBusModel pEventBusModel) {
        if (C.message.ENVENT_BUS_FLAG_WEI_CHART_PAY.equals(pEventBusModel.flag)) {
            // data holds a String array whose index 1 is the code, e.g. "0" parses to 0 and loads
            // the success page; text that isn't a number makes parseInt throw
            // NumberFormatException.
            wxPayResult(Integer.parseInt(((String[]) pEventBusModel.data)[1]));
        }
    }
}
