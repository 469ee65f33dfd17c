package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.common.XmlUtils;
import com.fennovel.app.modules.device.NewFunctionActivity;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

/** The about screen, as the settings screen and the mine page open it (no extras). */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private Activity mAbout;

    @Before
    public void open() throws Exception {
        // the app's texts, as the start loads them from its assets when no newer file is served
        try (InputStream vIn = RuntimeEnvironment.getApplication().getAssets().open("language/zh_ALL.xml")) {
            LanguageUtil.setInstance(XmlUtils.xmlToMap(vIn));
        }
        mAbout = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheVersionAndTheCheckRowAnswersByNetwork() {
        List<String> vShown = AppStart.visibleTexts(mAbout);
        assertTrue(vShown.containsAll(Arrays.asList("关于", "当前版本V1.0", "检查新版本", "新功能介绍")));
        assertFalse("the privacy row is for the google map build only", vShown.contains("隐私政策"));

        StandIn.start();
        mAbout.findViewById(R.id.setting_about_layout).performClick();
        FragmentManager vFragments = ((AboutActivity) mAbout).getSupportFragmentManager();
        SeededUser.waitFor(() -> vFragments.findFragmentByTag("DownloadDialog") != null);
        View vOffer = vFragments.findFragmentByTag("DownloadDialog").getView();
        assertEquals("版本号：1.1", ((TextView) vOffer.findViewById(R.id.tv_version)).getText().toString());
        vOffer.findViewById(R.id.bt_cancel).performClick(); // the check waiting for the answer ends
        ConnectivityManager vNet = (ConnectivityManager) mAbout.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(vNet).setActiveNetworkInfo(null);
        mAbout.findViewById(R.id.setting_about_layout).performClick();
        assertEquals("没有网络连接", ShadowToast.getTextOfLatestToast());

        mAbout.findViewById(R.id.setting_function_layout).performClick();
        assertEquals(NewFunctionActivity.class.getName(),
                shadowOf(mAbout).getNextStartedActivity().getComponent().getClassName());
    }

    /** Ten taps on the logo within five seconds switch to the test server and back, and remember it. */
    @Test
    public void tenQuickLogoTapsSwitchTheServer() {
        String vRelease = Constant.API_HOST;
        SharedPre vSp = SharedPre.getInstance(mAbout);
        // the clock past the first five seconds, as on a phone that has been up a while
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        try {
            tapLogo(9);
            assertEquals(vRelease, Constant.API_HOST);
            assertNull(ShadowToast.getLatestToast());
            tapLogo(1);
            assertEquals(Constant.TEST_HOST, Constant.API_HOST);
            assertTrue(vSp.isTestApiHost());

            tapLogo(10);
            assertEquals(vRelease, Constant.API_HOST);
            assertFalse(vSp.isTestApiHost());
        } finally {
            GlobalData.toReleasApiHost();
            vSp.saveTestApiHost(false);
        }
    }

    private void tapLogo(int pTimes) {
        for (int i = 0; i < pTimes; i++) {
            mAbout.findViewById(R.id.setting_about_logo).performClick();
        }
    }
}
