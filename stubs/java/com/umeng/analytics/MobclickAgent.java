// Stand-in for umeng analytics (com.umeng.analytics.MobclickAgent): a plain stand-in that records
// nothing and sends nothing; it lets the screens' page and session tracking calls run.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void openActivityDurationTrack(boolean enable) {
    }
}
