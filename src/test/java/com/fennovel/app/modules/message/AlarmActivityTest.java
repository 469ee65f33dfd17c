package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.entitys.UserInfo;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {

    /** The list shows the user's alarms; cleared and confirmed, they are gone when it reloads. */
    @Test
    public void clearedAlarmsAreGoneFromTheList() {
        StubServer vServer = StandIn.start();
        signInSeededUser();
        Activity vActivity = Robolectric.buildActivity(AlarmActivity.class).setup().get();
        AppStart.idle();
        ListView vList = ((PullToRefreshListView) vActivity.findViewById(R.id.common_listview)).getRefreshableView();
        assertTrue(vList.getAdapter().getCount() > 0);

        vActivity.findViewById(R.id.device_alarm_delete_contral_clear).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();

        LoadingView vLoading = (LoadingView) vActivity.findViewById(R.id.common_loadingview);
        assertEquals(View.VISIBLE, vLoading.getVisibility());
        assertTrue(vServer.getStore().find("alarms", "imei", "868120000000011").isEmpty());
    }

    /** The seed's user on its seeded session (other tests of the run may have signed in someone else). */
    private static void signInSeededUser() {
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveToken("seed-session-1001");
        UserInfo vUser = new UserInfo();
        vUser.id = "1001";
        vUser.orgId = "1";
        GlobalData.setUser(vUser);
    }
}
