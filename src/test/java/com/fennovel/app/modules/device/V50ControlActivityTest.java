package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.Store;

/**
 * The remote control of a V50 car (V50ControlActivity, opened from its manifest entry with the
 * vehicle's "imei"): an unlock sent reaches the car and the next status poll shows it unlocked; a
 * car whose series is unset is offered the server's series list and keeps the one chosen; a
 * vehicle with no V50 status stops the polling. The screen polls from its own thread every 5 s
 * (SystemClock.sleep): here that sleep waits for Robolectric's clock, so each 5 s the test lets pass
 * is one poll, and the loop ends when the screen is destroyed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = V50ControlActivityTest.ClockWaitingSleep.class)
public class V50ControlActivityTest {

    /**
     * SystemClock.sleep off the main thread waits until Robolectric's clock has moved on by the
     * time asked, as a phone's thread waits for its clock (Robolectric's own sleep moves the clock
     * on at once, so a loop sleeping that way never pauses).
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class ClockWaitingSleep extends ShadowPausedSystemClock {
        static final Set<Thread> SLEEPERS = ConcurrentHashMap.newKeySet();

        @Implementation
        protected static void sleep(long pMillis) {
            if (Looper.getMainLooper().isCurrentThread()) {
                ShadowPausedSystemClock.sleep(pMillis);
                return;
            }
            SLEEPERS.add(Thread.currentThread());
            long vEnd = uptimeMillis() + pMillis;
            while (uptimeMillis() < vEnd) {
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }

    private static Store store() {
        return StandIn.start().getStore();
    }

    @Before
    public void setUp() {
        SeededUser.launch();
        ClockWaitingSleep.SLEEPERS.clear();
    }

    private static ActivityController<V50ControlActivity> open(String pImei) {
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), V50ControlActivity.class).putExtra("imei", pImei);
        ActivityController<V50ControlActivity> vController = Robolectric.buildActivity(V50ControlActivity.class, vIntent).setup();
        AppStart.idle();
        return vController;
    }

    /** The screen's polling thread (the one thread sleeping through SystemClock). */
    private static Thread poller() {
        assertEquals(1, ClockWaitingSleep.SLEEPERS.size());
        return ClockWaitingSleep.SLEEPERS.iterator().next();
    }

    private static int shown(V50ControlActivity pScreen, int pId) {
        return shadowOf(((ImageView) pScreen.findViewById(pId)).getDrawable()).getCreatedFromResId();
    }

    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static JsonObject lastSent() {
        List<JsonObject> vLog = store().all("instructionLog");
        return vLog.get(vLog.size() - 1);
    }

    @Test
    public void unlockReachesTheCarAndTheNextPollShowsItUnlocked() throws Exception {
        JsonObject vCar = store().first("devices", "imei", RemoteControlTest.ONLINE);
        JsonObject vStatus = vCar.getAsJsonObject("v50");
        vCar.addProperty("v50Series", "1"); // the car's series is set
        try {
            ActivityController<V50ControlActivity> vController = open(RemoteControlTest.ONLINE);
            V50ControlActivity vScreen = vController.get();
            assertTrue(popup() == null || !popup().isShowing());
            assertTrue(AppStart.visibleTexts(vScreen).toString(), AppStart.visibleTexts(vScreen).contains("右后门未关闭"));
            assertEquals(R.drawable.v50_door4_open, shown(vScreen, R.id.v50_door4));
            assertEquals(R.drawable.v50_car_lock, shown(vScreen, R.id.v50_car_status));

            vScreen.findViewById(R.id.v50_unlock_tv).performClick();
            SeededUser.waitFor(() -> shown(vScreen, R.id.v50_car_status) == R.drawable.v50_car_unlock);
            assertEquals(R.drawable.v50_car_unlock, shown(vScreen, R.id.v50_car_status));
            assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
            assertEquals("UNLOCK#", lastSent().get("content").getAsString());
            assertEquals(RemoteControlTest.ONLINE, lastSent().get("receiveDevice").getAsString());

            Thread vPoller = poller();
            vController.pause().stop().destroy();
            SeededUser.waitFor(() -> !vPoller.isAlive());
            assertFalse(vPoller.isAlive());
        } finally {
            vCar.addProperty("v50Series", "0");
            vStatus.addProperty("statusBurglar", "1");
        }
    }

    /** The series chosen from the list is kept by the car: the next command is answered, not the list offered again. */
    @Test
    public void anUnsetSeriesOffersTheServersListAndSendsTheChoice() {
        try {
            ActivityController<V50ControlActivity> vController = open(RemoteControlTest.ONLINE);
            View vWindow = popup().getContentView();
            assertTrue(popup().isShowing());
            assertEquals("大众", ((TextView) vWindow.findViewById(R.id.v50_pop_tip)).getText().toString());
            ListView vSeries = vWindow.findViewById(R.id.v50_pop_lv);
            assertEquals(3, vSeries.getAdapter().getCount());
            assertEquals("丰田", vSeries.getAdapter().getItem(1));

            vSeries.performItemClick(vSeries.getAdapter().getView(1, null, vSeries), 1, 1);
            AppStart.idle();
            assertEquals("OBDCMD,CAR,1#", lastSent().get("content").getAsString());
            vController.get().findViewById(R.id.v50_lock_tv).performClick();
            AppStart.idle();
            assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
            assertFalse(popup().isShowing());
            vController.pause().stop().destroy();
            AppStart.idle();
        } finally {
            store().first("devices", "imei", RemoteControlTest.ONLINE).addProperty("v50Series", "0");
        }
    }

    @Test
    public void aVehicleWithoutV50StatusStopsThePolling() {
        try {
            ActivityController<V50ControlActivity> vController = open(RemoteControlTest.OFFLINE);
            Thread vPoller = poller();
            SeededUser.waitFor(() -> !vPoller.isAlive());

            assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
            assertFalse(vPoller.isAlive());
            assertFalse(vController.get().isFinishing());
            vController.pause().stop().destroy();
        } finally { // the series query left waiting for the offline van
            store().remove("instructionLog", "receiveDevice", RemoteControlTest.OFFLINE, "content", "OBDCMD,CAR#");
        }
    }
}
