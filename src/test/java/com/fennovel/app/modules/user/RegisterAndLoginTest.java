package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginTest {

    private static final String PHONE = "13900001111";

    /** A phone number registered with the code the server sent logs in with its new password. */
    @Test
    public void registeredAccountLogsIn() {
        StubServer vServer = StandIn.start();
        Activity vStepOne = Robolectric.buildActivity(RegisterStepOneActivity.class,
                new Intent().putExtra("dofunction", 1)).setup().get();
        type(vStepOne, R.id.mAccountEdit, PHONE);
        vStepOne.findViewById(R.id.mBtnGetCode).performClick();
        AppStart.idle();
        type(vStepOne, R.id.mValidCodeEdit, vServer.codeFor(PHONE));
        vStepOne.findViewById(R.id.btNext).performClick();
        AppStart.idle();

        Activity vStepTwo = next(vStepOne);
        type(vStepTwo, R.id.mPassWord, "abc12345");
        type(vStepTwo, R.id.mPassWordAgin, "abc12345");
        ((CheckBox) vStepTwo.findViewById(R.id.cbAgreeMent)).setChecked(true);
        vStepTwo.findViewById(R.id.btNext).performClick();
        AppStart.idle();
        assertEquals(RegisterStepThreeActivity.class.getName(),
                shadowOf(vStepTwo).getNextStartedActivity().getComponent().getClassName());

        Activity vLogin = openLogin();
        type(vLogin, R.id.user_login_account, PHONE);
        type(vLogin, R.id.user_personal_phone, "abc12345");
        vLogin.findViewById(R.id.user_button_login).performClick();
        AppStart.idle();

        assertEquals(MainActivity.class.getName(),
                shadowOf(vLogin).getNextStartedActivity().getComponent().getClassName());
        assertEquals(PHONE, SharedPre.getInstance(vLogin).getAccount());
    }

    /** The seeded account's password, reset with the code the server sent, is the one that logs in. */
    @Test
    public void resetPasswordLogsIn() {
        StubServer vServer = StandIn.start();
        JsonObject vUser = vServer.getStore().first("users", "phone", "13800138000");
        String vSeeded = vUser.get("password").getAsString();
        try {
            resetAndLogIn(vServer);
        } finally {
            vUser.addProperty("password", vSeeded); // later tests of the run sign in with the seed's password
        }
    }

    private static void resetAndLogIn(StubServer vServer) {
        Activity vStepOne = Robolectric.buildActivity(ForgotPassWordStepOneActivity.class).setup().get();
        type(vStepOne, R.id.mAccountEdit, "13800138000");
        vStepOne.findViewById(R.id.mBtnGetCode).performClick();
        AppStart.idle();
        type(vStepOne, R.id.mValidCodeEdit, vServer.codeFor("13800138000"));
        vStepOne.findViewById(R.id.btNext).performClick();
        AppStart.idle();

        Activity vStepTwo = next(vStepOne);
        type(vStepTwo, R.id.mPassWord, "new12345");
        type(vStepTwo, R.id.mPassWordAgin, "new12345");
        vStepTwo.findViewById(R.id.btNext).performClick();
        AppStart.idle();
        assertTrue(vStepTwo.isFinishing());

        Activity vLogin = openLogin();
        type(vLogin, R.id.user_login_account, "13800138000");
        type(vLogin, R.id.user_personal_phone, "new12345");
        vLogin.findViewById(R.id.user_button_login).performClick();
        AppStart.idle();
        assertEquals(MainActivity.class.getName(),
                shadowOf(vLogin).getNextStartedActivity().getComponent().getClassName());
    }

    /** Each form stops on its own input check: no account at login, passwords that differ. */
    @Test
    public void formsRejectEmptyAccountAndDifferentPasswords() {
        StandIn.start();
        Activity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent vStarted;
        while ((vStarted = shadowOf(vLogin).getNextStartedActivity()) != null) {
            // nobody logged in: no home page opens over the login screen
            assertNotEquals(new ComponentName(vLogin, DingDingMainActivity.class), vStarted.getComponent());
        }
        type(vLogin, R.id.user_login_account, "");
        type(vLogin, R.id.user_personal_phone, "abc12345");
        vLogin.findViewById(R.id.user_button_login).performClick();
        AppStart.idle();
        assertEquals(LanguageUtil.getInstance().getString("user_account_not_null"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vLogin).getNextStartedActivity());

        Activity vStepTwo = Robolectric.buildActivity(RegisterStepTwoActivity.class,
                new Intent().putExtra("account", PHONE).putExtra("code", "0000")).setup().get();
        type(vStepTwo, R.id.mPassWord, "abc12345");
        type(vStepTwo, R.id.mPassWordAgin, "abc12346");
        ((CheckBox) vStepTwo.findViewById(R.id.cbAgreeMent)).setChecked(true);
        vStepTwo.findViewById(R.id.btNext).performClick();
        AppStart.idle();
        assertEquals("两次密码输入不一致，请确认再输入", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(vStepTwo).getNextStartedActivity());
    }

    /** The login screen as the app opens it, with what its start opens (the home page when a session is kept, the permission request) set aside. */
    public static Activity openLogin() {
        Activity vLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
        while (shadowOf(vLogin).getNextStartedActivity() != null) {
            // drained
        }
        return vLogin;
    }

    public static void type(Activity pActivity, int pId, String pText) {
        ((EditText) pActivity.findViewById(pId)).setText(pText);
    }

    static Activity next(Activity pActivity) {
        Intent vNext = shadowOf(pActivity).getNextStartedActivity();
        assertTrue("no screen opened after " + pActivity.getClass().getSimpleName(), vNext != null);
        return AppStart.start(vNext);
    }
}
