package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiveSettingActivityTest {
    private StubServer mServer;

    @Before
    public void signIn() {
        mServer = StandIn.start();
        SeededUser.signIn();
    }

    @After
    public void restoreSeed() {
        mServer.getStore().remove("appSets", "userId", "1001"); // every type on again, as seeded
    }

    /**
     * Opened from the message settings: the seed's alarm types are listed switched on; the
     * low-battery type switched off is saved on the server and shows off when the screen opens again.
     */
    @Test
    public void alarmTypeSwitchedOffIsReadBack() {
        Activity vFirst = openFromMessageSettings();
        ListView vList = list(vFirst);
        assertEquals(7, vList.getAdapter().getCount() - 1); // the pull header, then the seed's seven types
        View vLowBattery = row(vList, "低电提醒");
        assertTrue(((CheckBox) vLowBattery.findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());

        vLowBattery.findViewById(R.id.alarm_receive_setting_item_cb).performClick();
        AppStart.idle();
        assertEquals("0", mServer.getStore().first("appSets", "userId", "1001", "key", "25").get("alarmConfig").getAsString());

        Activity vAgain = openFromMessageSettings();
        ListView vAgainList = list(vAgain);
        assertFalse(((CheckBox) row(vAgainList, "低电提醒").findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());
        assertTrue(((CheckBox) row(vAgainList, "SOS提醒").findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());
        // one type still on keeps the master switch on
        assertTrue(((CheckBox) vAgain.findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());
    }

    /** The master switch turned off turns every type off on the server, and itself shows off on reload. */
    @Test
    public void masterSwitchTurnsEveryTypeOff() {
        Activity vActivity = openFromMessageSettings();
        CheckBox vAll = (CheckBox) vActivity.findViewById(R.id.alarm_receive_setting_item_cb);
        assertTrue(vAll.isChecked());

        vAll.performClick();
        AppStart.idle();

        assertEquals(7, mServer.getStore().find("appSets", "userId", "1001", "alarmConfig", "0").size());
        ListView vList = list(vActivity);
        for (int i = 1; i < vList.getChildCount(); i++) {
            assertFalse(((CheckBox) vList.getChildAt(i).findViewById(R.id.alarm_receive_setting_item_cb)).isChecked());
        }
        assertFalse(vAll.isChecked());
    }

    /** The message settings' alarm row starts the alarm-receive settings, which load from the server. */
    private static Activity openFromMessageSettings() {
        Activity vSettings = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        AppStart.idle();
        vSettings.findViewById(R.id.common_msg_alarm_layout).performClick();
        Intent vNext = shadowOf(vSettings).getNextStartedActivity();
        assertEquals(AlarmReceiveSettingActivity.class.getName(), vNext.getComponent().getClassName());
        Activity vActivity = Robolectric.buildActivity(AlarmReceiveSettingActivity.class, vNext).setup().get();
        AppStart.idle();
        return vActivity;
    }

    private static ListView list(Activity pActivity) {
        ListView vList = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView)
                pActivity.findViewById(R.id.common_listview)).getRefreshableView();
        vList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        vList.layout(0, 0, 480, 4000);
        return vList;
    }

    private static View row(ListView pList, String pType) {
        for (int i = 0; i < pList.getChildCount(); i++) {
            TextView vName = (TextView) pList.getChildAt(i).findViewById(R.id.alarm_receive_setting_item_tv);
            if (vName != null && pType.contentEquals(vName.getText())) {
                return pList.getChildAt(i);
            }
        }
        throw new AssertionError(pType + " is not listed");
    }
}
