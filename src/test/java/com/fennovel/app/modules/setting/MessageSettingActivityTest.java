package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    /** Vibration switched is saved on the server: the screen opened again reads it back. */
    @Test
    public void vibrationSwitchedIsReadBack() {
        Activity vAgain = switchAndReopen(R.id.common_msg_shake_cb);
        assertEquals(((CheckBox) vAgain.findViewById(R.id.common_msg_shake_cb)).isChecked(),
                SharedPre.getInstance(vAgain).getVibrate());
    }

    /** The alarm switch is saved on the server too: the screen opened again reads it back. */
    @Test
    public void alarmSwitchedIsReadBack() {
        switchAndReopen(R.id.common_msg_alarm_cb);
    }

    /** Taps the box, opens the screen again and checks that it shows the box switched. */
    private static Activity switchAndReopen(int pBox) {
        StandIn.start();
        SeededUser.signIn();
        CheckBox vBox = (CheckBox) open().findViewById(pBox);
        boolean vWasOn = vBox.isChecked();
        vBox.performClick();
        AppStart.idle();

        Activity vAgain = open();
        assertEquals(!vWasOn, ((CheckBox) vAgain.findViewById(pBox)).isChecked());
        return vAgain;
    }

    private static Activity open() {
        Activity vActivity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        AppStart.idle();
        return vActivity;
    }
}
