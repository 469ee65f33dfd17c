package com.alipay.sdk.app;

import android.app.Activity;
import android.net.Uri;

import com.alipay.sdk.util.H5PayResultModel;

/**
 * Stand-in for the Alipay SDK's PayTask (stubs/): no payment service can be reached here, so
 * every payment answers unpaid ("6001", cancelled).
 */
public class PayTask {

	/** Answer of every payment: "6001", not paid. */
	private static final String UNPAID = "6001";

	public PayTask(Activity activity) {
	}

	/** The order of an Alipay H5 pay page (its query), or empty for any other URL. */
	public String fetchOrderInfoFromH5PayUrl(String url) {
		Uri vUri = Uri.parse(url);
		String vHost = vUri.getHost();
		if (vHost == null || !vHost.endsWith("alipay.com") || vUri.getQuery() == null) {
			return "";
		}
		return vUri.getQuery();
	}

	public String pay(String orderInfo, boolean showLoading) {
		return "resultStatus={" + UNPAID + "};memo={};result={}";
	}

	public H5PayResultModel h5Pay(String orderInfo, boolean showLoading) {
		return new H5PayResultModel(UNPAID);
	}
}
