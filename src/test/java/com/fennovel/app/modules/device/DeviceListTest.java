package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;
import com.fennovel.app.testsupport.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


/** The device list's tabs against the server stand-in: the seeded devices, by state and group; a row opens the device page. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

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
        SeededUser.signIn();
        SeededUser.bindBleService();
    }

    private static <T extends Fragment> T tab(MainActivity pMain, Class<T> pClass) {
        for (Fragment f : pMain.getSupportFragmentManager().getFragments()) {
            if (pClass.isInstance(f)) {
                return pClass.cast(f);
            }
        }
        throw new AssertionError("no " + pClass.getSimpleName());
    }

    /** Opens the main screen with the device list and its tabs. */
    private MainActivity openList() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity vMain = mMain.get();
        vMain.pushRootFragment(new ListFragment());
        SeededUser.waitFor(() -> vMain.getSupportFragmentManager().getFragments().size() > 4);
        return vMain;
    }

    /** Taps the group header at pGroup, as a user opens a group. */
    private static void openGroup(ListItemFragment pTab, int pGroup) {
        ExpandableListView vList = ((PullToRefreshExpandableListView) pTab.getView().findViewById(R.id.common_listview))
                .getRefreshableView();
        int vFlat = vList.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(pGroup));
        View vHeader = vList.getChildAt(vFlat - vList.getFirstVisiblePosition());
        vList.performItemClick(vHeader, vFlat, vList.getItemIdAtPosition(vFlat));
    }

    @Test
    public void tabsShowTheSeededDevicesByState() {
        MainActivity vMain = openList();
        final ListItemFragmentAll vAll = tab(vMain, ListItemFragmentAll.class);
        final ListItemFragmentOnline vOnline = tab(vMain, ListItemFragmentOnline.class);
        final ListItemFragmentOffline vOffline = tab(vMain, ListItemFragmentOffline.class);

        // All: both groups; the first one open with its moving car.
        SeededUser.waitFor(() -> AppStart.visibleTexts(vAll.getView()).contains("Family car"));
        assertTrue(AppStart.visibleTexts(vAll.getView()).toString(), AppStart.visibleTexts(vAll.getView()).contains("Commute"));
        assertTrue(AppStart.visibleTexts(vAll.getView()).toString(), AppStart.visibleTexts(vAll.getView()).contains("Family car"));

        // Online: the moving car only.
        SeededUser.waitFor(() -> AppStart.visibleTexts(vOnline.getView()).contains("Family car"));
        assertTrue(AppStart.visibleTexts(vOnline.getView()).toString(), AppStart.visibleTexts(vOnline.getView()).contains("Family car"));

        // Offline: the parked van, in the second group, once that group is opened.
        SeededUser.waitFor(() -> AppStart.visibleTexts(vOffline.getView()).contains("Commute"));
        openGroup(vOffline, 1);
        SeededUser.waitFor(() -> AppStart.visibleTexts(vOffline.getView()).contains("Delivery van"));
        assertTrue(AppStart.visibleTexts(vOffline.getView()).toString(), AppStart.visibleTexts(vOffline.getView()).contains("Delivery van"));
        assertFalse(AppStart.visibleTexts(vOffline.getView()).contains("Family car"));
        assertFalse(AppStart.visibleTexts(vOnline.getView()).contains("Delivery van"));

        // Not activated: none of the seeded vehicles, as its count says.
        final ListItemFragmentActive vActive = tab(vMain, ListItemFragmentActive.class);
        SeededUser.waitFor(() -> AppStart.visibleTexts(vActive.getView()).contains("默认组"));
        assertFalse(AppStart.visibleTexts(vActive.getView()).toString(), AppStart.visibleTexts(vActive.getView()).contains("Family car"));
        assertTrue(AppStart.visibleTexts(vMain).contains("未激活(0)"));
    }

    /**
     * A row of the list opens the device page with its menu grid and its map page of the user's devices;
     * the page's foot track button opens the picked device's live track.
     */
    @Test
    public void aDeviceRowOpensTheDevicePageWithItsMenuAndMap() throws Exception {
        MainActivity vMain = openList();
        final ListItemFragmentAll vAll = tab(vMain, ListItemFragmentAll.class);
        SeededUser.waitFor(() -> AppStart.visibleTexts(vAll.getView()).contains("Family car"));
        View vRow = vAll.getView().findViewById(R.id.ll_car);
        vRow.performClick();
        Intent vOpened = shadowOf(vMain).getNextStartedActivity();

        DeviceSingleWebActivity vPage = (DeviceSingleWebActivity) AppStart.start(vOpened);
        String vUrl = shadowOf((WebView) vPage.findViewById(R.id.device_single_webview)).getLastLoadedUrl();
        String vMap;
        try (InputStream vIn = new URL(vUrl).openStream()) {
            vMap = new Scanner(vIn, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(vMap, vMap.contains("JimiApp.clickDevice('" + RemoteControlTest.OFFLINE + "','Delivery van'"));

        // The loaded page picks its device through the page's interface, as the WebView runs its onload.
        Matcher vPick = Pattern.compile("onload=\"JimiApp.clickDevice\\('([^']*)','([^']*)','([^']*)'\\)\"").matcher(vMap);
        assertTrue(vMap, vPick.find());
        vPage.clickDevice(vPick.group(1), vPick.group(2), vPick.group(3));
        GridView vMenu = vPage.findViewById(R.id.main_home_foot_controller);
        SeededUser.waitFor(() -> vMenu.getAdapter() != null && vMenu.isEnabled());
        assertTrue(vMenu.isEnabled());
        assertTrue(vMenu.getAdapter().getCount() > 0);

        vPage.findViewById(R.id.main_home_foot_track).performClick();
        Intent vTrack = shadowOf(vPage).getNextStartedActivity();
        assertEquals(DeviceTrackWebActivity.class.getName(), vTrack.getComponent().getClassName());
        assertEquals(vPick.group(1), vTrack.getStringExtra("imei"));
    }
}
