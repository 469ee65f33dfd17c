package com.fennovel.app.modules.user;

import static com.fennovel.app.modules.user.RegisterAndLoginTest.next;
import static com.fennovel.app.modules.user.RegisterAndLoginTest.openLogin;
import static com.fennovel.app.modules.user.RegisterAndLoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The password screen of the login page's register link: the account it sets up logs in. */
@RunWith(RobolectricTestRunner.class)
public class InputPswActivityTest {

    private static final String PHONE = "13900002222";

    /** Register link, code checked, password set: the success screen signs the new account in. */
    @Test
    public void passwordSetForANewPhoneLogsIn() {
        StubServer vServer = StandIn.start();
        try {
            Activity vPassword = openPasswordScreen(vServer);
            type(vPassword, R.id.user_enter_account, "abc12345");
            type(vPassword, R.id.user_psw_number, "abc12345");
            vPassword.findViewById(R.id.bt_next).performClick();
            AppStart.idle();

            Activity vSuccess = next(vPassword);
            assertEquals(RegisterSuccessActivity.class, vSuccess.getClass());
            Intent vHome = null;
            for (int i = 0; i < 20 && vHome == null; i++) { // its countdown runs on a timer thread
                AppStart.idle();
                vHome = shadowOf(vSuccess).getNextStartedActivity();
            }
            assertEquals(MainActivity.class.getName(), vHome.getComponent().getClassName());
            assertEquals(PHONE, SharedPre.getInstance(vSuccess).getAccount());
        } finally {
            vServer.getStore().remove("users", "phone", PHONE);
        }
    }

    /** A password without a digit is refused on the screen and nothing is sent. */
    @Test
    public void aPasswordWithoutDigitsIsTooSimple() {
        StandIn.start();
        Activity vPassword = Robolectric.buildActivity(InputPswActivity.class, new Intent()
                .putExtra("dofunction", 1).putExtra("phone", PHONE).putExtra("validCode", "0000")).setup().get();
        type(vPassword, R.id.user_enter_account, "abcdefgh");
        type(vPassword, R.id.user_psw_number, "abcdefgh");
        vPassword.findViewById(R.id.bt_next).performClick();
        AppStart.idle();
        assertEquals(LanguageUtil.getInstance().getString("too_simple_password"),
                ((TextView) vPassword.findViewById(R.id.password_set_error)).getText().toString());
        assertNull(shadowOf(vPassword).getNextStartedActivity());
    }

    /** Login page -> register link -> code sent and checked -> the password screen it opens. */
    private static Activity openPasswordScreen(StubServer pServer) {
        Activity vLogin = openLogin();
        vLogin.findViewById(R.id.user_register_password).performClick();
        Activity vRegister = next(vLogin);
        assertEquals(RegisterActivity.class, vRegister.getClass());
        type(vRegister, R.id.et_verification_code, "1234");
        type(vRegister, R.id.user_enter_account, PHONE);
        vRegister.findViewById(R.id.user_get_code).performClick();
        AppStart.idle();
        type(vRegister, R.id.user_psw_number, pServer.codeFor(PHONE));
        vRegister.findViewById(R.id.bt_next).performClick();
        AppStart.idle();
        Activity vPassword = next(vRegister);
        assertEquals(InputPswActivity.class, vPassword.getClass());
        return vPassword;
    }
}
