// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.MiPushClient): a plain push stand-in. No push
// service is reached; the calls are written to the app's logger when it has set one.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {

    public static void registerPush(Context context, String appId, String appKey) {
        log("registerPush " + appId);
    }

    public static void clearNotification(Context context) {
        log("clearNotification");
    }

    public static void unsetAlias(Context context, String alias, String category) {
        log("unsetAlias " + alias);
    }

    public static void unsubscribe(Context context, String topic, String category) {
        log("unsubscribe " + topic);
    }

    private static void log(String content) {
        if (Logger.sLogger != null) {
            Logger.sLogger.log(content);
        }
    }
}
