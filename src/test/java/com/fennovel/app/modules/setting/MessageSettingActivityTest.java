package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageSettingActivityTest {

    /** Vibration switched is saved on the server: the screen opened again reads it back. */
    @Test
    public void vibrationSwitchedIsReadBack() {
        StandIn.start();
        signInSeededUser();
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

    /** The seed's user on its seeded session (other tests of the run may have signed in someone else). */
    private static void signInSeededUser() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveToken("seed-session-1001");
        UserInfo vUser = new UserInfo();
        vUser.id = "1001";
        vUser.orgId = "1";
        GlobalData.setUser(vUser);
    }
}
