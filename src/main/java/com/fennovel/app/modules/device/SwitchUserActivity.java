/*
 * Shows a web page listing the customer tree so the user can pick another account to act as, then
 * applies that choice to the app's global user. On creation the WebView is configured and loaded
 * with a signed query built from the stored login org id and token. The page calls swithUser
 * through the script bridge, which updates GlobalData, returns the chosen id and nickname with
 * result code 55, posts a refresh event when the account really changes, and closes the screen.
 * The back key walks the page history before leaving.
 */
package com.fennovel.app.modules.device;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.EventBusModel;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

/**
 * 切换用户
 */
@ContentView(R.layout.switch_user_activity)
public class SwitchUserActivity extends BaseActivity {

    @ViewInject(R.id.device_switch_webView)
    private WebView mWeb;    						// 切换用户WebView
    @ViewInject(R.id.device_null_view)
    private View mNullView;    						// 网络异常
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unregistered in onDestroy; the empty onEvent handler below gives the bus a method to
        // register.
        EventBus.getDefault().register(this);
        setWebSettings();
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setNavTitle(mLanguageUtil.getString("main_home_tree_department"));
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void setWebSettings() {
    	WebSettings setting = mWeb.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);						// 使用WebView推荐的窗口
		setting.setSupportZoom(true);                   		//设置内置的缩放控件。
		setting.setBuiltInZoomControls(true);
		setting.setDisplayZoomControls(true);
		setting.setCacheMode(WebSettings.LOAD_NO_CACHE);		// 去出缓存
		mWeb.setWebViewClient(new WebViewClient() {                // 系统默认会通过手机浏览器打开网页，为了能够直接通过WebView显示网页，则必须设置
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The finishing check keeps the loading dialog from being shown on an activity
				// that is already going away.
				if (!isFinishing()) {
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
				// The error view is made visible over the page and nothing here hides it again.
				mNullView.setVisibility(View.VISIBLE);
			}
		});
		// Exposes the @JavascriptInterface methods of this activity, only swithUser here, to
		// scripts in the loaded page under the given name.
		mWeb.addJavascriptInterface(this, "JimiApp");
		// The tree is rooted at the org id stored in SharedPre, not at the org id of GlobalData's
		// current user.
		mWeb.loadUrl(getUrl(SharedPre.mSharedPre.getUserOrgId()));
	}
    
	private String getUrl(String pId) {
    	// This map repeats the keys and values of the query string built below and is what
    	// generateSign signs, so a parameter changed in one place must be changed in the other or
    	// the sign will not match.
    	Map<String, String> params = new HashMap<String, String>();
    	params.put("ver", "1");
    	params.put("method", "queryCustomerTree");
    	params.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
    	params.put("loginOrgId", pId);
    	params.put("sysType", "android");
    	params.put("language", Functions.language(this));
    	
    	// A slash is inserted only when the host contains no slash at all; a host that already
    	// contains one gets "api/custTree?" appended directly.
    	StringBuffer vUrl = new StringBuffer((new StringBuilder()).append(Constant.API_HOST).
    			append(Constant.API_HOST.lastIndexOf("/") == -1 ? "/" : "").toString()).
    			append("api/custTree?");
    	vUrl.append("ver=").append("1").
    	append("&method=").append("queryCustomerTree").
		append("&accessToken=").append(SharedPre.getInstance(MainApplication.getInstance()).getToken()).
		append("&loginOrgId=").append(pId).
		append("&sysType=android").
		append("&language=").append(Functions.language(this)).
		append("&sign="+Functions.generateSign(this,params));
    	
    	return vUrl.toString();
    }
	
	/**
	 * 网页中选择用户后切换当前用户
	 */
	@JavascriptInterface
	public void swithUser(String pUserId, String pNickName, String pUserAccount) {
		// The case-insensitive match against the stored login org id sets isNormalUser true; any
		// other pick sets it false.
		if (SharedPre.mSharedPre.getUserOrgId().equalsIgnoreCase(pUserId)) {
			GlobalData.isNormalUser = true;
		} else {
			GlobalData.isNormalUser = false;
		}
		// When the chosen id already equals the current user's org id, nothing is changed, no
		// result is set and no event is posted; the screen still closes.
		if (!pUserId.equalsIgnoreCase(GlobalData.getUser().orgId)) {
			// The UserInfo from GlobalData is edited in place and then stored again with setUser.
			UserInfo vUser = GlobalData.getUser();
			vUser.orgId = pUserId;
			vUser.name = pNickName;
			vUser.loginUser = pUserAccount;
			GlobalData.setUser(vUser);

			Intent vIntent = new Intent();
			vIntent.putExtra("nickname", pNickName);
			vIntent.putExtra("userid", pUserId);
			// The caller receives result code 55 with "nickname" and "userid" extras.
			setResult(55, vIntent);
			
			// Subscribers receive this event with code 7 and flag "REFRESH_DATE" after the user
			// has changed.
			EventBusModel eventBusModel = new EventBusModel(7);
			eventBusModel.flag = "REFRESH_DATE";
			EventBus.getDefault().post(eventBusModel);
		}
		finish();
	}

	/**
     * 处理EventBus消息事件
     * @param pEventBusModel
     */
    public void onEvent(EventBusModel pEventBusModel) {
    	
    }
	
	
	@Override
    protected void onDestroy() {
		// Unregistering first stops events from reaching this activity while it is torn down.
		EventBus.getDefault().unregister(this);
		closeProgressDialog();
		Functions.closeIMM(this, mNullView);
        clearWebViewCache();
		// Cache and history are cleared and the view detached from its parent before destroy(),
		// since the WebView cannot be used after it.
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
