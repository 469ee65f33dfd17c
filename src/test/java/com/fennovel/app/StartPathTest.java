package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app started from its launcher hands over from the splash to the screen the login state
 * names, with the screens' texts loaded from the server stand-in's language file.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPathTest {

    @Before
    public void setUp() {
        StandIn.start();
    }

    @Test
    public void nobodyLoggedInReachesRegistration() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveHasLogin(false);

        Activity vShown = AppStart.launch();

        assertEquals(RegistActivity.class, vShown.getClass());
        assertTrue(AppStart.visibleTexts(vShown).contains("获取验证码"));
        assertEquals("确定", LanguageUtil.getInstance().getString("common_ok"));
    }

    @Test
    public void loggedInReachesTheStudentCardScreen() {
        SharedPre vPre = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        vPre.saveHasLogin(true);
        vPre.saveToken("seed-session-1001");
        vPre.saveUserId("1001");
        vPre.putString("code", "rt-seed-session-1001");

        Activity vShown = AppStart.launch();

        assertEquals(DingDingMainActivity.class, vShown.getClass());
    }
}
