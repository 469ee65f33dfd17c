package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The instruction log (CommandLogActivity): an instruction left waiting for an offline device is
 * listed (all, offline, search), cancelling it moves it to the cancelled tab, and a row opens its
 * detail; one the device refused is in the fail tab.
 */
@RunWith(RobolectricTestRunner.class)
public class CommandLogTest {

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    private static <T extends Fragment> T fragment(CommandLogActivity pActivity, Class<T> pClass) {
        for (Fragment vHost : pActivity.getSupportFragmentManager().getFragments()) {
            if (pClass.isInstance(vHost)) {
                return pClass.cast(vHost);
            }
            for (Fragment vFragment : vHost.getChildFragmentManager().getFragments()) {
                if (pClass.isInstance(vFragment)) {
                    return pClass.cast(vFragment);
                }
            }
        }
        throw new AssertionError("no " + pClass.getSimpleName());
    }

    private static View row(Fragment pFragment, int pPosition) {
        return row((PullToRefreshListView) pFragment.getView().findViewById(R.id.common_listview), pPosition);
    }

    /** A data row of a pull-to-refresh list, whose first row is the pull header's. */
    private static View row(PullToRefreshListView pList, int pPosition) {
        ListView vList = pList.getRefreshableView();
        ListAdapter vAdapter = vList.getAdapter();
        return vAdapter.getView(pPosition + vList.getHeaderViewsCount(), null, vList);
    }

    private static String text(View pRow, int pId) {
        return ((TextView) pRow.findViewById(pId)).getText().toString();
    }

    @Test
    public void aWaitingInstructionIsCancelledAndMovesToTheCancelledTab() {
        RemoteControlTest.sendLiveVideoRequest(RemoteControlTest.OFFLINE);
        CommandLogActivity vLog = RemoteControlTest.open(CommandLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommandLogActivity.class));

        CommandAllFragment vAll = fragment(vLog, CommandAllFragment.class);
        View vRow = row(vAll, 0);
        assertEquals("IMEI:" + RemoteControlTest.OFFLINE, text(vRow, R.id.device_command_imei_tv));
        assertEquals("待发送", text(vRow, R.id.device_command_status_tv));
        vRow.findViewById(R.id.device_command_cancle_tv).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppStart.idle();

        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        assertEquals("已取消", text(row(vAll, 0), R.id.device_command_cancle_tv));
        ((ViewPager) vLog.findViewById(R.id.viewpager)).setCurrentItem(3);
        AppStart.idle();
        View vCancelled = row(fragment(vLog, CommandCancleFragment.class), 0);
        assertEquals("IMEI:" + RemoteControlTest.OFFLINE, text(vCancelled, R.id.device_command_imei_tv));

        vCancelled.performClick();
        Intent vDetail = shadowOf(vLog).getNextStartedActivity();
        CommandDetailActivity vShown = RemoteControlTest.open(CommandDetailActivity.class, vDetail);
        assertTrue(AppStart.visibleTexts(vShown).contains("已取消"));
        assertTrue(AppStart.visibleTexts(vShown).contains("DVR,ON"));
    }

    /** Find car from the quick control, which the car answers with a failure, is listed in the fail tab. */
    @Test
    public void anInstructionTheDeviceRefusedIsInTheFailTab() {
        DeviceControlScreensTest.openQuickControl().findViewById(R.id.device_control_rb_findcar).performClick();
        AppStart.idle();
        assertEquals("Find FAIL", ShadowToast.getTextOfLatestToast());

        CommandLogActivity vLog = RemoteControlTest.open(CommandLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommandLogActivity.class));
        ((ViewPager) vLog.findViewById(R.id.viewpager)).setCurrentItem(2);
        AppStart.idle();
        assertEquals("IMEI:" + RemoteControlTest.ONLINE,
                text(row(fragment(vLog, CommandFailFragment.class), 0), R.id.device_command_imei_tv));
    }

    @Test
    public void theOfflineTabAndTheSearchListAnOfflineDevicesInstruction() {
        RemoteControlTest.sendLiveVideoRequest(RemoteControlTest.OFFLINE);
        CommandLogActivity vLog = RemoteControlTest.open(CommandLogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CommandLogActivity.class));

        vLog.findViewById(R.id.device_command_off_btn).performClick();
        AppStart.idle();
        View vRow = row(fragment(vLog, MineCommandFragmentOffline.class), 0);
        assertEquals("IMEI:" + RemoteControlTest.OFFLINE, text(vRow, R.id.device_command_imei_tv));

        ((TextView) vLog.findViewById(R.id.common_search_text)).setText(RemoteControlTest.OFFLINE);
        vLog.findViewById(R.id.common_search_button).performClick();
        CommandSearchResultActivity vFound = RemoteControlTest.open(CommandSearchResultActivity.class,
                shadowOf(vLog).getNextStartedActivity());
        assertEquals("IMEI:" + RemoteControlTest.OFFLINE,
                text(row((PullToRefreshListView) vFound.findViewById(R.id.common_listview), 0), R.id.device_command_imei_tv));
    }
}
