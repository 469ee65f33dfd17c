/*
 * Shows the device's instruction page in a WebView. onCreate reads the imei and icon extras, then
 * setWebSettings configures the view and loads the signed URL that getUrl and getApi build. The
 * WebViewClient shows a progress dialog while a page loads, and on error it shows a toast and
 * reveals the placeholder view. The back key walks the page history before leaving. onDestroy
 * clears the cache and history, detaches the WebView and destroys it.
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

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.common.DateToStringUtils;
import com.fennovel.app.common.Functions;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.utils.Constant;
import com.fennovel.httpcrypt.utils.HttpCrypto;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

@ContentView(R.layout.device_command_activity)
public class CommandActivity extends BaseActivity {
	@ViewInject(R.id.device_command_webView)
	private WebView mWeb;

	@ViewInject(R.id.device_null_view)
	private View mNullView;

	private String mImei = "";
	/**
	 * Replaced in onCreate by the "icon" extra; a missing extra leaves it null, and the URL then
	 * carries vehIcon=null.
	 */
	private String mIcom = "other";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mImei = getIntent().getExtras().getString("imei");
		mIcom = getIntent().getExtras().getString("icon");
		// Must run after the extras are read, since it loads the URL built from mImei and mIcom.
		setWebSettings();

	}
	
	private String getUrl(String pImei) {
		StringBuffer vUrl = new StringBuffer(Constant.API_HOST
				+ (Constant.API_HOST.endsWith("/") ? "" : "/"));
		vUrl.append("api/insPage");
		Map<String, String> map = new HashMap<String, String>();
		map.put("ver", "1");
		map.put("method", "queryInstruction");
		map.put("imei", pImei);
		map.put("userId", SharedPre.getInstance(this).getUserID());
		map.put("vehIcon", mIcom);
		String loginUserAccount = "";
		// Only the user name is URL-encoded, and it is sent empty if encoding fails; all other
		// values go into the query string as they are.
		try {
			loginUserAccount = URLEncoder.encode(SharedPre.getInstance(this)
				.getUserName(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		map.put("loginUserAccount", loginUserAccount);
		map.put("language", Functions.language(this));
		map.put("app_key", "YOUR_APP_KEY");
		map.put("timestamp", DateToStringUtils.timeStamp2Date(System.currentTimeMillis(), null));
		map.put("accessToken", SharedPre.getInstance(MainApplication.getInstance()).getToken());
		// The signature covers every entry put so far and is added last, so it is not part of its
		// own input.
		map.put("sign", HttpCrypto.getInstance(this).signRequest(map, "YOUR_APP_SECRET", "md5"));
		vUrl.append(getApi(map));
		
		return vUrl.toString();
	}
	
	/**
	 * Joins the entries as key=value pairs after a "?" and separates them with "&", with no "&"
	 * after the last pair; a null or empty map gives "". Because the map is a HashMap, the pair
	 * order follows its iteration order.
	 */
	private String getApi(Map<String,String> pMap) {
		String vApi = "";
		
		if (pMap != null && pMap.size() > 0) {
			StringBuffer vBuilder = new StringBuffer();
			vBuilder.append("?");
			int i = 0;
			for (Map.Entry<String, String> entry : pMap.entrySet()) {
				vBuilder.append(entry.getKey());
				vBuilder.append("=");
				vBuilder.append(entry.getValue());
				if (i < pMap.size() - 1) {// 拼接最后一个数据不加&
					vBuilder.append("&");
				}
				i++;
			}
			
			vApi = vBuilder.toString();
		}
		
		return vApi;
	}

	@Override
	public void initNavigationBar() {
		getNavigation().setShowBackButton(false);
		getNavigation().setNavTitle(mLanguageUtil.getString("main_list_commond"));
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void setWebSettings() {
		WebSettings webSettings = mWeb.getSettings();

		webSettings.setJavaScriptEnabled(true);
		webSettings.setUseWideViewPort(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setDisplayZoomControls(true);
		// Each page load goes to the network instead of the cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWeb.setWebViewClient(new WebViewClient() {

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				showProgressDialog(mLanguageUtil.getString("common_loading"));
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
				// The placeholder view is shown over the WebView, which is left in place.
				mNullView.setVisibility(View.VISIBLE);
				
			}
		});

		mWeb.loadUrl(getUrl(mImei));
	}

	@Override
	protected void onDestroy() {
		clearWebViewCache();
		// The WebView is taken out of the view hierarchy before destroy is called on it.
		if (mWeb.getParent() instanceof ViewGroup) {
			((ViewGroup) mWeb.getParent()).removeView(mWeb);
		}
		mWeb.destroy();
		super.onDestroy();
	}
	
	 /*Clear WebView's cache*/  
    public  void clearWebViewCache(){  
		mWeb.clearCache(true);
		mWeb.clearHistory();
    }  
     
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the previous web page while one exists and leaves the activity only when
		// the history is empty.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWeb.canGoBack()) {
			mWeb.goBack();// 返回前一个页面
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

}
