package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;
import com.fennovel.app.testsupport.AppStart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;


/** The device list's tabs against the server stand-in: the seeded devices, by state and group. */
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
    }

    /** A car tapped in the list opens its page, whose foot track button opens the car's live track. */
    @Test
    public void theDevicePageTrackButtonOpensTheLiveTrack() {
        MainActivity vMain = openList();
        final ListItemFragmentAll vAll = tab(vMain, ListItemFragmentAll.class);
        SeededUser.waitFor(() -> AppStart.visibleTexts(vAll.getView()).contains("Family car"));
        ExpandableListView vList = ((PullToRefreshExpandableListView) vAll.getView().findViewById(R.id.common_listview))
                .getRefreshableView();
        for (int i = 0; i < vList.getChildCount(); i++) {
            TextView vName = vList.getChildAt(i).findViewById(R.id.device_list_item_car_name);
            if (vName != null && "Family car".contentEquals(vName.getText())) {
                vList.getChildAt(i).findViewById(R.id.ll_car).performClick();
            }
        }
        DeviceSingleWebActivity vPage = (DeviceSingleWebActivity) AppStart.start(shadowOf(vMain).getNextStartedActivity());
        Device vCar = (Device) vPage.getIntent().getSerializableExtra("device");
        vPage.clickDevice(vCar.imei, vCar.deviceName, vCar.icon); // as the page's map does when it shows the car
        AppStart.idle();

        vPage.findViewById(R.id.main_home_foot_track).performClick();
        Intent vTrack = shadowOf(vPage).getNextStartedActivity();
        assertEquals(DeviceTrackWebActivity.class.getName(), vTrack.getComponent().getClassName());
        assertEquals(vCar.imei, vTrack.getStringExtra("imei"));
    }
}
