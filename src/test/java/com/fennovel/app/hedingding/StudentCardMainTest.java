package com.fennovel.app.hedingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.entity.RunDetail;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.track.HistoryTrackActivity;
import com.fennovel.app.modules.device.DevicePointActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

import stubserver.StubServer;

/**
 * The student card main screen, opened for the seeded user as the start hands a logged-in user to
 * it, and the history track it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCardMainTest {
    private StubServer mServer;

    @Before
    public void logIn() {
        mServer = StandIn.start();
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveToken("seed-session-1001");
    }

    @After
    public void bindBack() {
        mServer.getStore().first("studentCards", "imei", "868120000000011").addProperty("userId", "1001");
        mServer.getStore().first("studentCards", "imei", "868120000000012").addProperty("userId", "1001");
    }

    private static DingDingMainActivity openMain() {
        DingDingMainActivity vMain = Robolectric.buildActivity(DingDingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DingDingMainActivity.class)).setup().get();
        AppStart.idle();
        return vMain;
    }

    private static String text(Activity pActivity, int pId) {
        return ((TextView) pActivity.findViewById(pId)).getText().toString();
    }

    @Test
    public void cardsAreListedLocatedSwitchedAndUnbound() {
        DingDingMainActivity vMain = openMain();
        assertEquals("868120000000011", text(vMain, R.id.btvCurrentImei));
        assertEquals("Xiao Ming", text(vMain, R.id.tvName));
        assertFalse(text(vMain, R.id.tvLocationAddress).isEmpty());
        assertEquals("80%", text(vMain, R.id.tvBattery));

        vMain.findViewById(R.id.btvCurrentImei).performClick();
        AppStart.idle();
        PopupWindow vPopup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView vImeis = (RecyclerView) vPopup.getContentView();
        assertEquals(3, vImeis.getAdapter().getItemCount());
        vImeis.getChildAt(1).performClick();
        AppStart.idle();
        assertEquals("Xiao Hong", text(vMain, R.id.tvName));
        assertEquals("45%", text(vMain, R.id.tvBattery));

        vMain.findViewById(R.id.viewUnbind).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.views_ok).performClick();
        AppStart.idle();
        assertEquals("868120000000011", text(vMain, R.id.btvCurrentImei));
        assertEquals("", mServer.getStore().first("studentCards", "imei", "868120000000012").get("userId").getAsString());
        assertFalse(vMain.isFinishing());
    }

    /** The chosen card stays shown on return after an earlier card was unbound elsewhere. */
    @Test
    public void chosenCardStaysShownAfterAnEarlierOneIsUnboundElsewhere() {
        ActivityController<DingDingMainActivity> vController = Robolectric.buildActivity(DingDingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DingDingMainActivity.class)).setup();
        AppStart.idle();
        DingDingMainActivity vMain = vController.get();
        vMain.findViewById(R.id.btvCurrentImei).performClick();
        AppStart.idle();
        ((RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .getChildAt(1).performClick();
        AppStart.idle();
        assertEquals("Xiao Hong", text(vMain, R.id.tvName));
        mServer.getStore().first("studentCards", "imei", "868120000000011").addProperty("userId", "");

        vController.pause().resume();
        AppStart.idle();
        assertEquals("Xiao Hong", text(vMain, R.id.tvName));
        assertEquals("868120000000012", text(vMain, R.id.btvCurrentImei));
    }

    @Test
    public void historyTrackListsTheCardsDays() {
        DingDingMainActivity vMain = openMain();
        vMain.findViewById(R.id.viewHistoryTrack).performClick();
        Activity vTrack = AppStart.follow(vMain);
        assertTrue(vTrack instanceof HistoryTrackActivity);
        ListView vDays = ((com.fennovel.app.views.pulltorefresh.PullToRefreshListView)
                vTrack.findViewById(R.id.common_listview)).getRefreshableView();
        assertTrue(vDays.getAdapter().getCount() > 0);
        String vToday = new SimpleDateFormat("MM-dd").format(new Date());
        assertTrue(AppStart.visibleTexts(vTrack).contains(vToday));

        vDays.performItemClick(null, 1, 1);
        Intent vDay = shadowOf(vTrack).getNextStartedActivity();
        assertEquals(DevicePointActivity.class.getName(), vDay.getComponent().getClassName());
        assertTrue(vDay.getStringExtra("atDay").endsWith(vToday));
        assertEquals("868120000000011", vDay.getStringExtra("imei"));

        // A search lists the days of the card it names.
        EditText vSearch = vTrack.findViewById(R.id.common_search_text);
        vSearch.setText("868120000000012");
        vSearch.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        AppStart.idle();
        assertEquals("868120000000012", ((RunDetail) vDays.getAdapter().getItem(1)).imei);
    }
}
