package com.fennovel.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.regist.RegistActivity;
import com.fennovel.app.modules.user.SystemNoticeActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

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

    /** A notice the server holds is opened over the login screen at start; closing it leaves that screen. */
    @Test
    public void serverNoticeShowsOverTheLoginScreen() throws InterruptedException {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveHasLogin(false);
        StubServer vServer = StandIn.start();
        JsonObject vNotice = new JsonObject();
        vNotice.addProperty("content", "Maintenance tonight 22:00-23:00");
        vServer.getStore().add("notices", vNotice);
        Activity vSplash;
        try {
            vSplash = Robolectric.buildActivity(SplashActivity.class, AppStart.launcherIntent()).setup().get();
            for (int i = 0; i < 40; i++) { // the notice answers within the splash's second, as on a phone
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            AppStart.idle();
        } finally {
            vServer.getStore().remove("notices", "id", vNotice.get("id").getAsString()); // later starts show none
        }

        List<String> vOpened = new ArrayList<>();
        Intent vNoticeIntent = null;
        for (Intent vNext; (vNext = shadowOf(vSplash).getNextStartedActivity()) != null; ) {
            vOpened.add(vNext.getComponent().getClassName());
            vNoticeIntent = SystemNoticeActivity.class.getName().equals(vNext.getComponent().getClassName()) ? vNext : vNoticeIntent;
        }
        assertTrue(vOpened.contains(RegistActivity.class.getName()));
        Activity vShown = Robolectric.buildActivity(SystemNoticeActivity.class, vNoticeIntent).setup().get();
        assertTrue(AppStart.visibleTexts(vShown).contains("Maintenance tonight 22:00-23:00"));
        vShown.findViewById(R.id.system_close).performClick();
        assertTrue(vShown.isFinishing());
    }

    /** A splash sent to the background and back within its second hands over once, not twice. */
    @Test
    public void splashBackWithinItsSecondOpensRegistrationOnce() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveHasLogin(false);
        ActivityController<SplashActivity> vSplash =
                Robolectric.buildActivity(SplashActivity.class, AppStart.launcherIntent()).setup();
        vSplash.pause().stop().restart().start().resume();
        AppStart.idle();

        int vRegistrations = 0;
        for (Intent vNext; (vNext = shadowOf(vSplash.get()).getNextStartedActivity()) != null; ) {
            vRegistrations += RegistActivity.class.getName().equals(vNext.getComponent().getClassName()) ? 1 : 0;
        }
        assertEquals(1, vRegistrations);
    }
}
