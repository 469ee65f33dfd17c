package com.fennovel.app.common;

import android.util.Log;

public class LogUtil {
	private static boolean isDebug = false;//只在开发时采用
	private static final String TAG = "hdd_";

	public static void log(String msg) {
		Log.e(TAG, msg == null ? "null":msg);
	}

	/**
	 * Verbose
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            message
	 */
	public static void v(String tag, String msg) {
		if (isDebug) {
			Log.v(tag, msg == null ? "null":msg);
		}
	}

	public static void v(String msg) {
		v(TAG, msg == null ? "null":msg);
	}

	/**
	 * Debug
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            message
	 */
	public static void d(String tag, String msg) {
		if (isDebug) {
			Log.d(tag, msg);
		}
	}

	public static void d(String msg) {
		d(TAG, msg == null ? "null":msg);
	}

	/**
	 * Information
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            message
	 */
	public static void i(String tag, String msg) {
		if (isDebug) {
			Log.i(tag, msg == null ? "null":msg);
		}
	}

	public static void i(String msg) {
		i(TAG, msg == null ? "null":msg);
	}

	/**
	 * Warning
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            message
	 */
	public static void w(String tag, String msg) {
		if (isDebug) {
			Log.w(tag, msg == null ? "null":msg);
		}
	}

	public static void w(String msg) {
		w(TAG, msg == null ? "null":msg);
	}

	/**
	 * Error
	 * 
	 * @param tag
	 *            TAG
	 * @param msg
	 *            message
	 */
	public static void e(String tag, String msg) {
		if (isDebug) {
			Log.e(tag, msg == null ? "null":msg);
		}
	}

	public static void e(String msg) {
		e(TAG, msg == null ? "null":msg);
	}

	private static boolean isStrEmpty(String str) {
		return str == null || str.equals("");
	}
}
