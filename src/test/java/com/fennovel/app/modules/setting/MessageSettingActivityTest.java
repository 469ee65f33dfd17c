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
        StandIn.start();
        SeededUser.signIn();
        Activity vFirst = open();
        CheckBox vShake = (CheckBox) vFirst.findViewById(R.id.common_msg_shake_cb);
        boolean vWasOn = vShake.isChecked();
        vShake.performClick();
        AppStart.idle();

        Activity vAgain = open();
        assertEquals(!vWasOn, ((CheckBox) vAgain.findViewById(R.id.common_msg_shake_cb)).isChecked());
        assertEquals(!vWasOn, SharedPre.getInstance(vAgain).getVibrate());
    }

    private static Activity open() {
        Activity vActivity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        AppStart.idle();
        return vActivity;
    }
}
