package com.fennovel.app.hedingding.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.testsupport.StandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import stubserver.StubServer;

/**
 * The request path end to end against the server stand-in: the phone-code login of RegistActivity
 * (RetrofitHelper), the student cards of DingDingMainActivity (ServiceProcessProxy,
 * AssistProcessService, ConnectServiceImpl) and the token refresh on 405.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RegistLoginTest {
    private static final String PHONE = "13800138000";
    private final StubServer server = StandIn.start();

    @Test
    public void loggingInWithTheSentCodeShowsTheSeededCard() throws Exception {
        DingDingMainActivity main = Robolectric.buildActivity(DingDingMainActivity.class, login()).setup().get();
        waitFor(() -> "Xiao Ming".equals(text(main, R.id.tvName)));
        assertEquals("868120000000011", text(main, R.id.btvCurrentImei));
    }

    @Test
    public void aWrongCodeShowsTheCodeErrorHint() throws Exception {
        RegistActivity regist = askForCode();
        String wrong = String.format("%04d", (Integer.parseInt(server.codeFor(PHONE)) + 1) % 10000);
        type(regist, R.id.cetPhoneCode, wrong);
        regist.findViewById(R.id.btvLogin).performClick();
        waitFor(() -> regist.findViewById(R.id.tvHintPassWordError).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(regist).getNextStartedActivity());
    }

    @Test
    public void aCallAnswered405IsSentAgainAfterTheTokenRefresh() throws Exception {
        Intent next = login();
        server.expireTokens();
        DingDingMainActivity main = Robolectric.buildActivity(DingDingMainActivity.class, next).setup().get();
        waitFor(() -> "Xiao Ming".equals(text(main, R.id.tvName)));
    }

    /** Asks for a code, types the one the server sent and logs in; the intent of the next screen. */
    private Intent login() throws Exception {
        RegistActivity regist = askForCode();
        type(regist, R.id.cetPhoneCode, server.codeFor(PHONE));
        regist.findViewById(R.id.btvLogin).performClick();
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(regist).getNextStartedActivity()) != null);
        assertEquals(DingDingMainActivity.class.getName(), next[0].getComponent().getClassName());
        return next[0];
    }

    private RegistActivity askForCode() throws Exception {
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(regist, R.id.cetPhoneNumber, PHONE);
        regist.findViewById(R.id.tvGetCode).performClick();
        waitFor(() -> ShadowToast.showedToast("验证码发送成功"));
        return regist;
    }

    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Runs the main looper until the condition holds: the answers come on other threads. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
