package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * The vehicle's information screens against the server stand-in: its condition and fault count,
 * its details, the service provider and the new-function page.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleInfoScreensTest {
    private StubServer mServer;

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.start();
        SeededUser.signIn();
    }

    private static Activity open(Intent pIntent) {
        return AppStart.follow(Robolectric.buildActivity(activityClass(pIntent), pIntent).setup().get());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent pIntent) {
        try {
            return (Class<? extends Activity>) Class.forName(pIntent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /** Opened from its manifest entry (no screen of the tree starts it) with the extras it reads. */
    @Test
    public void conditionShowsTheNewestInfoRefreshesAndOpensTheFaults() {
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), DeviceConditionActivity.class)
                .putExtra("imei", RemoteControlTest.ONLINE).putExtra("devicename", "Family car");
        Activity vCondition = open(vIntent);
        assertEquals("Family car", text(vCondition, R.id.views_nav_title2));
        assertEquals("2026-12-15 08:10:00", text(vCondition, R.id.tvTimeRight));
        assertEquals("42", text(vCondition, R.id.tvSpeedRight));
        assertEquals("1280", text(vCondition, R.id.tvMileageRight));
        assertEquals("故障数 1", text(vCondition, R.id.tvErroNum));

        JsonObject vNewest = mServer.getStore().first("devices", "imei", RemoteControlTest.ONLINE)
                .getAsJsonObject("carCondition").getAsJsonArray("carConditions").get(0).getAsJsonObject();
        vNewest.addProperty("speed", "55");
        try {
            vCondition.findViewById(R.id.views_nav_right_iv2).performClick();
            AppStart.idle();
            assertEquals("55", text(vCondition, R.id.tvSpeedRight));
        } finally {
            vNewest.addProperty("speed", "42");
        }

        vCondition.findViewById(R.id.rlErroNum).performClick();
        Intent vFaults = shadowOf(vCondition).getNextStartedActivity();
        Activity vMalfunction = open(vFaults);
        assertTrue(vMalfunction instanceof DeviceMalfunctionActivity);
        assertEquals("故障数 1", text(vMalfunction, R.id.device_malfunction_num));
        assertTrue(AppStart.visibleTexts(vMalfunction).contains("Family car"));
    }

    /**
     * A user left with no student card is handed from the card main screen to the bind page; a
     * card that is not free is refused there, a free one is bound and the main screen lists it.
     */
    @Test
    public void aCardBoundOnTheBindPageIsListed() {
        String[] vCards = {"868120000000011", "868120000000012"};
        for (String vImei : vCards) {
            mServer.getStore().first("studentCards", "imei", vImei).addProperty("userId", "");
        }
        try {
            Activity vBind = AppStart.follow(Robolectric.buildActivity(DingDingMainActivity.class,
                    new Intent(RuntimeEnvironment.getApplication(), DingDingMainActivity.class)).setup().get());
            assertTrue(vBind instanceof DeviceAddActivity);

            EditText vImeiEdit = vBind.findViewById(R.id.device_add_imei_et);
            vImeiEdit.setText("868120000000099");
            vBind.findViewById(R.id.device_add_confirm_bt).performClick();
            AppStart.idle();
            assertEquals("学生卡不存在或已绑定", ShadowToast.getTextOfLatestToast());
            assertFalse(vBind.isFinishing());

            vImeiEdit.setText("868120000000013");
            vBind.findViewById(R.id.device_add_confirm_bt).performClick();
            SeededUser.waitFor(() -> shadowOf(vBind).peekNextStartedActivity() != null);
            assertTrue(vBind.isFinishing());
            assertEquals("1001", mServer.getStore().first("studentCards", "imei", "868120000000013").get("userId").getAsString());
            Activity vMain = AppStart.follow(vBind);
            assertTrue(vMain instanceof DingDingMainActivity);
            assertEquals("868120000000013", text(vMain, R.id.btvCurrentImei));
            assertEquals("Spare card", text(vMain, R.id.tvName));
        } finally {
            for (String vImei : vCards) {
                mServer.getStore().first("studentCards", "imei", vImei).addProperty("userId", "1001");
            }
            mServer.getStore().first("studentCards", "imei", "868120000000013").addProperty("userId", "");
        }
    }

    /** The detail button of the quick-control screen opens the device's details. */
    @Test
    public void detailsShowTheDeviceFromTheServer() {
        Activity vControl = open(new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                .putExtra("imei", RemoteControlTest.ONLINE).putExtra("tripflag", "0").putExtra("Status", "2")
                .putExtra("icon", "car").putExtra("isobd", "0").putExtra("devicename", "Family car")
                .putExtra("ExpireFlag", "1").putExtra("ActivationFlag", "1"));
        vControl.findViewById(R.id.img_vedio).performClick();
        Activity vDetail = open(shadowOf(vControl).getNextStartedActivity());
        assertTrue(vDetail instanceof DeviceDetailActivity);
        assertEquals("Family car", text(vDetail, R.id.device_detail_device_tv));
        assertEquals(RemoteControlTest.ONLINE, text(vDetail, R.id.device_detail_imei_tv));
        assertEquals("1440000000021(正常)", text(vDetail, R.id.device_detail_sim_tv));
        assertEquals("A-12345", text(vDetail, R.id.device_detail_num_tv));
        assertEquals("开", text(vDetail, R.id.device_detail_acc_tv));
        assertEquals("76%", text(vDetail, R.id.device_detail_batteryView_can_use));
        assertEquals("2030-12-31", text(vDetail, R.id.device_detail_end_tv));
    }

    /** Opened from its manifest entry (no screen of the tree starts it), as it reads no extras. */
    @Test
    public void serviceProviderShowsTheUsersOrganisation() {
        Activity vProvider = open(new Intent(RuntimeEnvironment.getApplication(), MineServerProviderActivity.class));
        List<String> vShown = AppStart.visibleTexts(vProvider);
        assertTrue(vShown.toString(), vShown.contains("Sunrise Service"));
        assertTrue(vShown.toString(), vShown.contains("400-800-1234"));
    }

    /** The about screen's new-function row opens the page with the server's notes of this version. */
    @Test
    public void newFunctionPageShowsTheServersNotes() {
        Activity vAbout = Robolectric.buildActivity(AboutActivity.class).setup().get();
        vAbout.findViewById(R.id.setting_function_layout).performClick();
        Activity vNew = open(shadowOf(vAbout).getNextStartedActivity());
        WebView vWeb = vNew.findViewById(R.id.help_web);
        String vPage = shadowOf(vWeb).getLastLoadDataWithBaseURL().data;
        assertTrue(vPage, vPage.contains("<p>First release</p>"));
    }
}
