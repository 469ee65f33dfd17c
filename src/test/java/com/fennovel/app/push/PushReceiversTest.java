package com.fennovel.app.push;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.fennovel.app.GlobalData;
import com.fennovel.app.MainActivity;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.NotifiPushModel;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.modules.message.jpush.JPushReceiver;
import com.fennovel.app.testsupport.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

/**
 * Each push receiver, handed a pushed alarm as its SDK delivers it (a broadcast to the receiver the
 * manifest declares), shows it as a notification whose tap opens the screen the code names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushReceiversTest {
    private static final String ALARM = "{\"imei\":\"868120000000011\",\"type\":\"alarm\",\"statusName\":\"SOS\","
            + "\"devName\":\"Tom\",\"pushTime\":\"2026-12-17 08:30:00\"}";
    private Application mApp;

    @Before
    public void loggedIn() {
        mApp = RuntimeEnvironment.getApplication();
        SharedPre.getInstance(mApp).saveAccount("13800138000");
    }

    private Notification onlyNotification() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> vAll = shadowOf((NotificationManager) mApp.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, vAll.size());
        return vAll.get(0);
    }

    private Intent opened(Notification pNotification) throws Exception {
        pNotification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(mApp).getNextStartedActivity();
    }

    @Test
    public void jpushAlarmOpensTheCardScreen() throws Exception {
        assertEquals("4", GlobalData.ROOM_TYPE);
        mApp.sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).setPackage(mApp.getPackageName())
                .putExtra(JPushInterface.EXTRA_MESSAGE, "学生卡SOS报警")
                .putExtra(JPushInterface.EXTRA_TITLE, "报警")
                .putExtra(JPushInterface.EXTRA_EXTRA, ALARM));

        Notification vShown = onlyNotification();
        assertEquals("学生卡SOS报警", shadowOf(vShown).getContentText());
        Intent vOpened = opened(vShown);
        assertEquals(DingDingMainActivity.class.getName(), vOpened.getComponent().getClassName());
        assertEquals("868120000000011",
                ((NotifiPushModel) vOpened.getSerializableExtra(JPushReceiver.JPUSH_MODEL)).imei);
    }

    @Test
    public void xiaomiAlarmOpensTheCardScreenOnAXiaomiPhone() throws Exception {
        GlobalData.ROOM_TYPE = "2";
        AppStart.idle();
        Bundle vExtra = new Bundle();
        vExtra.putString("imei", "868120000000011");
        vExtra.putString("type", "alarm");
        vExtra.putString("statusName", "SOS");
        vExtra.putString("devName", "Tom");
        vExtra.putString("pushTime", "2026-12-17 08:30:00");
        mApp.sendBroadcast(new Intent("com.xiaomi.mipush.RECEIVE_MESSAGE").setPackage(mApp.getPackageName())
                .putExtra("title", "报警").putExtra("description", "学生卡SOS报警").putExtra("extra", vExtra));
        AppStart.idle();

        Notification vShown = onlyNotification();
        assertEquals(String.format(LanguageUtil.getInstance().getString("alarm_content"), "SOS", "Tom"),
                shadowOf(vShown).getContentText());
        assertEquals(DingDingMainActivity.class.getName(), opened(vShown).getComponent().getClassName());
    }

    @Test
    public void huaweiAlarmOpensTheVehicleScreen() throws Exception {
        String vContent = "{\"msg\":\"车辆震动报警\",\"extra\":" + quoted(ALARM) + "}";
        String vPush = "{\"content\":" + quoted(vContent) + "}";
        mApp.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(mApp.getPackageName())
                .putExtra("msg_data", vPush.getBytes(StandardCharsets.UTF_8)));
        AppStart.idle();

        Notification vShown = onlyNotification();
        assertEquals(String.format(LanguageUtil.getInstance().getString("alarm_content"), "SOS", "Tom"),
                shadowOf(vShown).getContentText());
        assertEquals(MainActivity.class.getName(), opened(vShown).getComponent().getClassName());
    }

    /** Two alarms shown before either is tapped: the older one opens its own alarm, not the newer one. */
    @Test
    public void olderAlarmOpensItsOwnMessage() throws Exception {
        huaweiAlarm(ALARM);
        huaweiAlarm(ALARM.replace("868120000000011", "868120000000022").replace("Tom", "Ann"));

        List<Notification> vAll = shadowOf((NotificationManager) mApp.getSystemService(
                android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(2, vAll.size());
        String vOlderText = String.format(LanguageUtil.getInstance().getString("alarm_content"), "SOS", "Tom");
        Notification vOlder = vOlderText.equals(shadowOf(vAll.get(0)).getContentText()) ? vAll.get(0) : vAll.get(1);
        assertEquals("868120000000011",
                ((NotifiPushModel) opened(vOlder).getSerializableExtra("msg_model")).imei);
    }

    private void huaweiAlarm(String pAlarm) {
        String vContent = "{\"msg\":\"车辆震动报警\",\"extra\":" + quoted(pAlarm) + "}";
        mApp.sendBroadcast(new Intent("com.huawei.android.push.intent.RECEIVE").setPackage(mApp.getPackageName())
                .putExtra("msg_data", ("{\"content\":" + quoted(vContent) + "}").getBytes(StandardCharsets.UTF_8)));
        AppStart.idle();
    }

    private static String quoted(String pText) {
        return org.json.JSONObject.quote(pText);
    }
}
