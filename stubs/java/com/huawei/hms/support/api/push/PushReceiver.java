// Stand-in for Huawei push (com.huawei.hms.support.api.push.PushReceiver): a plain push stand-in.
// The receiver hands what a broadcast carries to the callbacks: a token (extra "device_token",
// bytes), a message (extra "msg_data", bytes), a notification event (extra "event", an Event name)
// or the push state (extra "push_state").
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.nio.charset.Charset;

public abstract class PushReceiver extends BroadcastReceiver {

    public enum Event {
        NOTIFICATION_OPENED, NOTIFICATION_CLICK_BTN
    }

    public static final String ACTION_TOKEN = "com.huawei.android.push.intent.REGISTRATION";
    public static final String ACTION_MESSAGE = "com.huawei.android.push.intent.RECEIVE";
    public static final String ACTION_EVENT = "com.huawei.intent.action.PUSH";
    public static final String ACTION_STATE = "com.huawei.intent.action.PUSH_STATE";

    public void onToken(Context context, String token, Bundle extras) {
    }

    public boolean onPushMsg(Context context, byte[] msg, Bundle bundle) {
        return false;
    }

    public void onEvent(Context context, Event event, Bundle extras) {
    }

    public void onPushState(Context context, boolean pushState) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle vExtras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String vAction = intent.getAction();
        if (ACTION_TOKEN.equals(vAction)) {
            byte[] vToken = intent.getByteArrayExtra("device_token");
            onToken(context, vToken == null ? "" : new String(vToken, Charset.forName("UTF-8")), vExtras);
        } else if (ACTION_MESSAGE.equals(vAction)) {
            onPushMsg(context, intent.getByteArrayExtra("msg_data"), vExtras);
        } else if (ACTION_EVENT.equals(vAction)) {
            onEvent(context, Event.valueOf(intent.getStringExtra("event")), vExtras);
        } else if (ACTION_STATE.equals(vAction)) {
            onPushState(context, intent.getBooleanExtra("push_state", false));
        }
    }
}
