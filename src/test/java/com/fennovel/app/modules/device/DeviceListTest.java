package com.fennovel.app.modules.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.belverio.bl.ble.BleManagerControlService;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.views.pulltorefresh.PullToRefreshExpandableListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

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
        // The home page binds the BLE service; Android hands the service's own binder back.
        Application vApp = RuntimeEnvironment.getApplication();
        shadowOf(vApp).setComponentNameAndServiceForBindService(new ComponentName(vApp, BleManagerControlService.class),
                Robolectric.setupService(BleManagerControlService.class).onBind(new Intent()));
    }

    private static List<String> texts(View pView) {
        List<String> vTexts = new ArrayList<>();
        collect(pView, vTexts);
        return vTexts;
    }

    private static void collect(View pView, List<String> pTexts) {
        if (pView.getVisibility() != View.VISIBLE) {
            return;
        }
        if (pView instanceof TextView) {
            pTexts.add(((TextView) pView).getText().toString());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collect(((ViewGroup) pView).getChildAt(i), pTexts);
            }
        }
    }

    private static <T extends Fragment> T tab(MainActivity pMain, Class<T> pClass) {
        for (Fragment f : pMain.getSupportFragmentManager().getFragments()) {
            if (pClass.isInstance(f)) {
                return pClass.cast(f);
            }
        }
        throw new AssertionError("no " + pClass.getSimpleName());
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
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity vMain = mMain.get();
        vMain.pushRootFragment(new ListFragment());
        SeededUser.waitFor(() -> vMain.getSupportFragmentManager().getFragments().size() > 4);
        final ListItemFragmentAll vAll = tab(vMain, ListItemFragmentAll.class);
        final ListItemFragmentOnline vOnline = tab(vMain, ListItemFragmentOnline.class);
        final ListItemFragmentOffline vOffline = tab(vMain, ListItemFragmentOffline.class);

        // All: both groups; the first one open with its moving car.
        SeededUser.waitFor(() -> texts(vAll.getView()).contains("Family car"));
        assertTrue(texts(vAll.getView()).toString(), texts(vAll.getView()).contains("Commute"));
        assertTrue(texts(vAll.getView()).toString(), texts(vAll.getView()).contains("Family car"));

        // Online: the moving car only.
        SeededUser.waitFor(() -> texts(vOnline.getView()).contains("Family car"));
        assertTrue(texts(vOnline.getView()).toString(), texts(vOnline.getView()).contains("Family car"));

        // Offline: the parked van, in the second group, once that group is opened.
        SeededUser.waitFor(() -> texts(vOffline.getView()).contains("Commute"));
        openGroup(vOffline, 1);
        SeededUser.waitFor(() -> texts(vOffline.getView()).contains("Delivery van"));
        assertTrue(texts(vOffline.getView()).toString(), texts(vOffline.getView()).contains("Delivery van"));
        assertFalse(texts(vOffline.getView()).contains("Family car"));
        assertFalse(texts(vOnline.getView()).contains("Delivery van"));
    }
}
