package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.utils.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Scanner;

import stubserver.StubServer;

/** The settings screen as the student card home opens it: log out, clear cache, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private static final String PHONE = "13800138000";
    private Activity mMain;

    /** Logs in on the registration screen with the code the stand-in sent (a session of its own). */
    private Activity logInAndOpenSettings() {
        StubServer vServer = StandIn.start();
        RegistActivity vRegist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        ((TextView) vRegist.findViewById(R.id.cetPhoneNumber)).setText(PHONE);
        vRegist.findViewById(R.id.tvGetCode).performClick();
        AppStart.idle();
        ((TextView) vRegist.findViewById(R.id.cetPhoneCode)).setText(vServer.codeFor(PHONE));
        vRegist.findViewById(R.id.btvLogin).performClick();
        mMain = AppStart.follow(vRegist);
        assertTrue(mMain instanceof DingDingMainActivity);
        mMain.findViewById(R.id.viewSetting).performClick();
        Activity vSettings = AppStart.follow(mMain);
        assertTrue(vSettings instanceof SettingActivity);
        return vSettings;
    }

    /** The code the stand-in answers a call made with pToken (405 once it no longer knows it). */
    private static int answerCodeFor(String pToken) throws Exception {
        HttpURLConnection vCall = (HttpURLConnection) new URL(Constant.API_HOST
                + "api?method=GetSystemUserInfo&token=" + pToken).openConnection();
        try (InputStream vIn = vCall.getInputStream(); Scanner vAll = new Scanner(vIn, "UTF-8").useDelimiter("\\A")) {
            return new com.google.gson.JsonParser().parse(vAll.next()).getAsJsonObject().get("code").getAsInt();
        }
    }

    @Test
    public void logoutEndsTheSessionClearsTheLoginAndOpensRegistration() throws Exception {
        Activity vSettings = logInAndOpenSettings();
        SharedPre vSp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        String vToken = vSp.getToken();
        assertEquals(StubServer.OK, answerCodeFor(vToken));

        vSettings.findViewById(R.id.btvLogout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_ok).performClick();
        AppStart.idle();

        assertEquals(StubServer.TOKEN_EXPIRED, answerCodeFor(vToken));
        assertEquals("", vSp.getToken());
        assertEquals("", vSp.getString("phone", null));
        assertEquals("", vSp.getString("code", null));
        assertFalse(vSp.getHasLogin());
        Intent vNext = shadowOf(vSettings).getNextStartedActivity();
        assertEquals(RegistActivity.class.getName(), vNext.getComponent().getClassName());
        assertTrue(vSettings.isFinishing());
        assertTrue("the home screen closes on the posted finishMainActivity", mMain.isFinishing());
    }

    @Test
    public void clearCacheAndAboutRows() throws Exception {
        File vCached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png"); // as an image loader keeps one
        Files.write(vCached.toPath(), new byte[1024 * 1024 + 1024 * 1024 / 4]);
        Activity vSettings = logInAndOpenSettings();
        TextView vSize = vSettings.findViewById(R.id.tvCache);
        assertEquals("1.25M", vSize.getText().toString());
        vSettings.findViewById(R.id.viewClearCache).performClick();
        assertEquals("清除成功", ShadowToast.getTextOfLatestToast());
        assertFalse(vCached.exists());
        assertEquals("0M", vSize.getText().toString());

        vSettings.findViewById(R.id.viewAbout).performClick();
        assertTrue(AppStart.follow(vSettings) instanceof AboutActivity);
    }
}
