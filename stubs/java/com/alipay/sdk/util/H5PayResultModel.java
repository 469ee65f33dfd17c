package com.alipay.sdk.util;

/** Stand-in for the Alipay SDK's H5 payment result (stubs/): the result code alone. */
public class H5PayResultModel {

	private final String mResultCode;

	public H5PayResultModel(String resultCode) {
		mResultCode = resultCode;
	}

	public String getResultCode() {
		return mResultCode;
	}
}
