package com.fennovel.md5;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Signs a code request: the image code the user typed, the device's id and the phone number,
 * bound together so the server can tell the three were sent as one.
 */
public class DataUtils {

	private static final DataUtils INSTANCE = new DataUtils();

	public static DataUtils getInstance() {
		return INSTANCE;
	}

	/** Upper-case hex MD5 of imgCode + imei + phone (UTF-8). */
	public String encode(String imgCode, String imei, String phone) {
		try {
			byte[] vDigest = MessageDigest.getInstance("MD5")
					.digest((imgCode + imei + phone).getBytes(Charset.forName("UTF-8")));
			StringBuilder vHex = new StringBuilder();
			for (byte b : vDigest) {
				vHex.append(String.format("%02X", b));
			}
			return vHex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
