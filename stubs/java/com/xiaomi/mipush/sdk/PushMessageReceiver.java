// Stand-in for Xiaomi push (com.xiaomi.mipush.sdk.PushMessageReceiver): the receiver the app extends.
// A push arrives as a broadcast: ACTION_RECEIVE_MESSAGE carries a pass-through message, or a tapped
// notification when its extra "message_type" is "notification_clicked"; ACTION_MESSAGE_ARRIVED a
// shown notification. The message's fields come as the extras "content", "title", "description",
// "topic", "alias" and "extra" (a Bundle of strings).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";

    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushMessage vMessage = MiPushMessage.from(intent);
        if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
            onNotificationMessageArrived(context, vMessage);
        } else if (ACTION_RECEIVE_MESSAGE.equals(intent.getAction())) {
            if ("notification_clicked".equals(intent.getStringExtra("message_type"))) {
                onNotificationMessageClicked(context, vMessage);
            } else {
                onReceivePassThroughMessage(context, vMessage);
            }
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
