package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    private StubServer mServer;
    private List<JsonObject> mSeeded;

    @Before
    public void signIn() {
        mServer = StandIn.start();
        SeededUser.signIn();
        mSeeded = new ArrayList<>(mServer.getStore().all("alarms"));
    }

    @After
    public void restoreSeed() {
        mServer.getStore().all("alarms").clear(); // later tests of the run list the seed's alarms
        mServer.getStore().all("alarms").addAll(mSeeded);
    }

    private static Activity openAlarms() {
        Activity vActivity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        AppStart.idle();
        return vActivity;
    }

    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
    }

    /** The list shows the user's alarms; cleared and confirmed, they are gone when it reloads. */
    @Test
    public void clearedAlarmsAreGoneFromTheList() {
        Activity vActivity = openAlarms();
        ListView vList = ((PullToRefreshListView) vActivity.findViewById(R.id.common_listview)).getRefreshableView();
        assertTrue(vList.getAdapter().getCount() > 0);

        vActivity.findViewById(R.id.device_alarm_delete_contral_clear).performClick();
        confirm();

        LoadingView vLoading = (LoadingView) vActivity.findViewById(R.id.common_loadingview);
        assertEquals(View.VISIBLE, vLoading.getVisibility());
        assertTrue(mServer.getStore().find("alarms", "imei", "868120000000011").isEmpty());
    }

    /** In the delete mode two rows tapped and deleted leave the server and the list; the third stays. */
    @Test
    public void selectedAlarmsAreDeletedAndTheOthersStay() {
        deleteTwoOfThree(openAlarms());
    }

    /** The alarm tab's fragment deletes the rows picked in its delete mode as the alarm screen does. */
    @Test
    public void selectedAlarmsAreDeletedFromTheAlarmTab() {
        SeededUser.bindBleService();
        ActivityController<MainActivity> vHost = Robolectric.buildActivity(MainActivity.class).setup();
        try {
            vHost.get().pushRootFragment(new AlarmFragment());
            AppStart.idle();
            deleteTwoOfThree(vHost.get());
        } finally {
            vHost.pause().stop().destroy();
        }
    }

    private void deleteTwoOfThree(Activity vActivity) {
        ListView vList = ((PullToRefreshListView) vActivity.findViewById(R.id.common_listview)).getRefreshableView();
        vActivity.findViewById(R.id.common_delete).performClick();
        vList.performItemClick(null, 1, 0); // the header row, then the newest alarms first
        vList.performItemClick(null, 2, 0);
        vList.performItemClick(null, 3, 0);
        vList.performItemClick(null, 3, 0); // the oldest tapped twice: unselected again
        vActivity.findViewById(R.id.device_alarm_delete_contral_delete).performClick();
        confirm();

        assertEquals(1, mServer.getStore().all("alarms").size());
        assertEquals("in", mServer.getStore().all("alarms").get(0).get("status").getAsString());
        assertEquals(1, vList.getAdapter().getCount() - vList.getHeaderViewsCount() - vList.getFooterViewsCount());
    }

    /** Only the low-battery type left ticked in the filter screen: the alarm list shows low-battery alarms alone. */
    @Test
    public void filteredTypeIsTheOnlyOneListed() {
        try {
            Activity vFilter = Robolectric.buildActivity(FiltrateActivity.class).setup().get();
            AppStart.idle();
            assertFalse(vFilter.findViewById(R.id.common_listview2).isShown()); // the vehicle tab's list waits for its tab
            vFilter.findViewById(R.id.fill_select_all).performClick();
            ListView vTypes = ((PullToRefreshListView) vFilter.findViewById(R.id.common_listview)).getRefreshableView();
            vTypes.performItemClick(null, 5, 0); // the header row, then SOS, power on, SIM, power off, low battery
            vFilter.findViewById(R.id.fill_confirm).performClick();
            AppStart.idle();
            assertTrue(vFilter.isFinishing());
            assertEquals("操作成功", ShadowToast.getTextOfLatestToast());

            Activity vAlarms = openAlarms();
            ListView vList = ((PullToRefreshListView) vAlarms.findViewById(R.id.common_listview)).getRefreshableView();
            int vShown = 0;
            for (int i = 0; i < vList.getAdapter().getCount(); i++) {
                if (vList.getAdapter().getItem(i) instanceof AlarmInfo) {
                    assertEquals("25", ((AlarmInfo) vList.getAdapter().getItem(i)).getStatus());
                    vShown++;
                }
            }
            assertTrue(vShown > 0);
        } finally {
            mServer.getStore().remove("alarmFilters", "userId", "1001"); // later tests of the run list every type
        }
    }
}
