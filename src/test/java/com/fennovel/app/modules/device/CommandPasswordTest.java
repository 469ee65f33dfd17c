package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.modules.user.RegisterAndLoginTest;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.views.CommandDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Quick control's password-guarded command (views/CommandDialog): the seeded car guards cutting
 * oil and power; a wrong password is refused and nothing is sent, the account's password sends it.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandPasswordTest {

    /** The seeded account logged in on the vehicle login screen, which keeps what the screens behind it read. */
    @Before
    public void setUp() {
        SeededUser.launch();
        Activity vLogin = RegisterAndLoginTest.openLogin();
        RegisterAndLoginTest.type(vLogin, R.id.user_login_account, SeededUser.ACCOUNT);
        RegisterAndLoginTest.type(vLogin, R.id.user_personal_phone, SeededUser.PASSWORD);
        vLogin.findViewById(R.id.user_button_login).performClick();
        AppStart.idle();
    }

    private static List<JsonObject> sent() {
        return StandIn.start().getStore().all("instructionLog");
    }

    @Test
    public void aGuardedCommandIsSentOnlyWithTheAccountsPassword() {
        DeviceControlActivity vControl = RemoteControlTest.open(DeviceControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                        .putExtra("imei", RemoteControlTest.ONLINE).putExtra("tripflag", "0").putExtra("Status", "2")
                        .putExtra("icon", "car").putExtra("isobd", "0").putExtra("devicename", "Family car")
                        .putExtra("ExpireFlag", "1").putExtra("ActivationFlag", "1"));
        int vBefore = sent().size();

        vControl.findViewById(R.id.device_control_rb_cutedwon).performClick();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        assertTrue(vDialog instanceof CommandDialog);
        EditText vPassword = vDialog.findViewById(R.id.et_content);
        vPassword.setText("654321");
        vDialog.findViewById(R.id.view_positive).performClick();
        AppStart.idle();
        assertEquals("指令密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(vDialog.isShowing());
        assertEquals(vBefore, sent().size());

        vPassword.setText(SeededUser.PASSWORD);
        vDialog.findViewById(R.id.view_positive).performClick();
        AppStart.idle();
        assertFalse(vDialog.isShowing());
        JsonObject vSent = sent().get(sent().size() - 1);
        assertEquals("interruptOilAndElect", vSent.get("codeName").getAsString());
        assertEquals("断油断电 OK", ShadowToast.getTextOfLatestToast());
    }
}
