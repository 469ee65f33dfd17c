package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.modules.setting.AboutActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import stubserver.StubServer;

/**
 * The vehicle's information screens against the server stand-in: its condition and fault count,
 * its details, the service provider and the new-function page.
 */
@RunWith(RobolectricTestRunner.class)
public class VehicleInfoScreensTest {
    private StubServer mServer;
    private ActivityController<MainActivity> mMain;

    /** Closing the main screen lets its home page release the BLE manager it set up. */
    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    @Before
    public void setUp() throws Exception {
        mServer = StandIn.start();
        SeededUser.signIn();
    }

    private static Activity open(Intent pIntent) {
        return AppStart.follow(AppStart.start(pIntent));
    }

    /** The page a WebView of the app loads from the server stand-in, fetched as the WebView would. */
    private static String page(String pUrl) throws Exception {
        try (InputStream vIn = new URL(pUrl).openStream()) {
            return new Scanner(vIn, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    /** Opened with the extras the device page's 车况 hands it. */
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
        String[] vCards = {"868120000000011", "868120000000012", "868120000000014"};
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

    /** The device page with the family car picked, as the page's script does when the car is tapped. */
    private static DeviceSingleWebActivity openFamilyCarsPage() {
        Device vCar = new Device();
        vCar.imei = RemoteControlTest.ONLINE;
        vCar.deviceName = "Family car";
        DeviceSingleWebActivity vPage = (DeviceSingleWebActivity) open(new Intent(RuntimeEnvironment.getApplication(),
                DeviceSingleWebActivity.class).putExtra("device", vCar).putExtra("arraylist", new ArrayList<Device>()));
        vPage.clickDevice(RemoteControlTest.ONLINE, "Family car", "car");
        AppStart.idle();
        return vPage;
    }

    /** The labels of the device page's menu, in grid order; a label equal to pTap is tapped. */
    private static List<String> menu(DeviceSingleWebActivity pPage, String pTap) {
        GridView vMenu = pPage.findViewById(R.id.main_home_foot_controller);
        List<String> vLabels = new ArrayList<>();
        for (int i = 0; i < vMenu.getAdapter().getCount(); i++) {
            vLabels.add((String) ((Map<?, ?>) vMenu.getAdapter().getItem(i)).get("text"));
            if (vLabels.get(i).equals(pTap)) {
                vMenu.performItemClick(vMenu.getChildAt(i), i, i);
            }
        }
        return vLabels;
    }

    /**
     * The device page's menu after a start from the launcher, whose splash loads C before the texts
     * arrive: the labels are the texts, and 指令 opens the car's commands. The test's own sandbox
     * (another instrumentation setting) loads the app's classes afresh, as a new process does.
     */
    @Test
    @Config(instrumentedPackages = "com.fennovel.app")
    public void theDevicePagesMenuReadsTheTextsAndOpensTheCommands() {
        LanguageUtil.setInstance(null); // a new process has no texts yet
        AppStart.launch();
        DeviceSingleWebActivity vPage = openFamilyCarsPage();
        List<String> vLabels = menu(vPage, "指令");
        assertEquals(List.of("指令", "搜索", "围栏", "报警", "信息", "录音", "控制", "分享", "车况", "远程控制"), vLabels);
        Activity vCommands = open(shadowOf(vPage).getNextStartedActivity());
        assertTrue(vCommands instanceof CommandActivity);
    }

    /** The device page's menu: 远程控制 opens the remote control with the media the car's detail offers. */
    @Test
    public void theDevicePagesRemoteControlOpensTheRemoteControl() {
        DeviceSingleWebActivity vPage = openFamilyCarsPage();
        menu(vPage, "远程控制");
        Activity vRemote = open(shadowOf(vPage).getNextStartedActivity());
        assertTrue(vRemote instanceof RemoteControlActivity);
        assertEquals(2, ((GridView) vRemote.findViewById(R.id.mGridView)).getAdapter().getCount()); // photo/video and live video
    }

    /** The device page's address button, for a car the page holds no coordinates of, says so in words. */
    @Test
    public void theAddressOfACarWithoutCoordinatesIsTheNoAddressText() {
        DeviceSingleWebActivity vPage = openFamilyCarsPage();
        vPage.findViewById(R.id.main_home_foot_see_addr).performClick();
        assertEquals("暂无地址", text(vPage, R.id.main_home_foot_addr));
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
        assertTrue(text(vDetail, R.id.device_detail_lat_tv).startsWith("22.5")); // under 纬度
        assertTrue(text(vDetail, R.id.device_detail_lng_tv).startsWith("114."));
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

    /**
     * A parent account's device list: its switch icon opens the customer tree page of the server;
     * the organisation picked there (the page's link calls the screen back) becomes the list's.
     */
    @Test
    public void switchingToAnOrganisationUnderTheUserListsItsDevices() throws Exception {
        SharedPre vSp = SharedPre.getInstance(RuntimeEnvironment.getApplication());
        vSp.saveUserType("2");
        vSp.saveUserParentFlag("1");
        vSp.saveUserOrgId("1");
        SeededUser.bindBleService();
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            MainActivity vMain = mMain.get();
            ListFragment vList = new ListFragment();
            vMain.pushRootFragment(vList);
            SeededUser.waitFor(() -> vMain.getSupportFragmentManager().getFragments().size() > 4);
            SeededUser.waitFor(() -> AppStart.visibleTexts(vMain).contains("Family car"));
            assertTrue(AppStart.visibleTexts(vMain).toString(), AppStart.visibleTexts(vMain).contains("默认分组"));

            vList.getNavigation().getRightIv().performClick();
            Intent vNext = shadowOf(vMain).getNextStartedActivity();
            assertEquals(SwitchUserActivity.class.getName(), vNext.getComponent().getClassName());
            SwitchUserActivity vSwitch = Robolectric.buildActivity(SwitchUserActivity.class, vNext).setup().get();
            AppStart.idle();
            String vUrl = shadowOf((WebView) vSwitch.findViewById(R.id.device_switch_webView)).getLastLoadedUrl();
            assertTrue(vUrl, vUrl.contains("loginOrgId=1"));
            String vPage = page(vUrl);
            assertTrue(vPage, vPage.contains("JimiApp.swithUser('2','Commute','13800138000')"));

            vSwitch.swithUser("2", "Commute", "13800138000");
            assertTrue(vSwitch.isFinishing());
            assertEquals(55, shadowOf(vSwitch).getResultCode());
            assertEquals("2", shadowOf(vSwitch).getResultIntent().getStringExtra("userid"));
            SeededUser.waitFor(() -> !AppStart.visibleTexts(vMain).contains("默认分组"));
            SeededUser.waitFor(() -> AppStart.visibleTexts(vMain).contains("Delivery van"));
            List<String> vShown = AppStart.visibleTexts(vMain);
            assertTrue(vShown.toString(), vShown.contains("Delivery van"));
            assertFalse(vShown.toString(), vShown.contains("默认分组"));
            assertFalse(vShown.toString(), vShown.contains("Family car"));
        } finally {
            SeededUser.signIn();
            vSp.saveUserType("");
            vSp.saveUserParentFlag("");
            vSp.saveUserOrgId("");
        }
    }

    /** Opened from its manifest entry (no screen of the tree starts it); it reads no extras. */
    @Test
    public void usualQuestionsPageIsTheServers() throws Exception {
        Activity vQuestions = open(new Intent(RuntimeEnvironment.getApplication(), UsualQuestionActivity.class));
        String vUrl = shadowOf((WebView) vQuestions.findViewById(R.id.device_usualqusetion_webView)).getLastLoadedUrl();
        String vPage = page(vUrl);
        assertTrue(vPage, vPage.contains("<dt>How do I add a device?</dt>"));
    }

    /**
     * The fence's device picker, opened from its manifest entry (no screen of the tree starts it)
     * with the fence it reads: a device ticked in its group is saved to the fence on the server.
     */
    @Test
    public void aDeviceTickedInThePickerIsAddedToTheFence() {
        GEOBean vFence = new GEOBean();
        vFence.geonId = "501";
        vFence.fenceId = "501";
        JsonObject vStored = mServer.getStore().first("fences", "geonId", "501");
        String vImeis = vStored.get("imeis").getAsString();
        try {
            Activity vPicker = open(new Intent(RuntimeEnvironment.getApplication(), DeviceAddedActivity.class)
                    .putExtra("geobean", vFence));
            View vDevice = SeededUser.firstDeviceOfGroup(vPicker.findViewById(R.id.ex_listview), "Commute");
            assertEquals("Delivery van", ((TextView) vDevice.findViewById(R.id.device_list_item_car_name)).getText().toString());
            vDevice.performClick();
            vPicker.findViewById(R.id.device_add_save_btn).performClick();
            AppStart.idle();

            assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
            assertEquals(99, shadowOf(vPicker).getResultCode());
            assertTrue(vPicker.isFinishing());
            assertEquals(vImeis + ",868120000000022", vStored.get("imeis").getAsString());
        } finally {
            vStored.addProperty("imeis", vImeis);
        }
    }
}
