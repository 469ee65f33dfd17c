package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.Track;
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

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/** The live track screen polling the server stand-in, and the day's playback speed control. */
@RunWith(RobolectricTestRunner.class)
public class TrackScreensTest {
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private JsonObject mNewPosition;

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    @After
    public void restoreSeed() {
        if (mNewPosition != null) {
            StandIn.start().getStore().remove("positions", "id", mNewPosition.get("id").getAsString());
        }
    }

    /** The car reports a position at pTime to the server stand-in (taken away after the test). */
    private void report(String pTime) {
        mNewPosition = new JsonObject();
        mNewPosition.addProperty("imei", MapAndMediaScreensTest.CAR);
        mNewPosition.addProperty("lat", 22.5561);
        mNewPosition.addProperty("lng", 114.0702);
        mNewPosition.addProperty("gpsTime", pTime);
        mNewPosition.addProperty("gpsSpeed", "30");
        mNewPosition.addProperty("posType", "GPS");
        mNewPosition.addProperty("direction", "0");
        StandIn.start().getStore().add("positions", mNewPosition);
    }

    /**
     * The live track screen, opened from the device controls, shows the car's last position; a
     * position the car reports afterwards shows up at the next poll, ten seconds on.
     */
    @Test
    public void aNewPositionShowsAfterThePoll() {
        String vLast = "";
        for (JsonObject vPosition : StandIn.start().getStore().find("positions", "imei", MapAndMediaScreensTest.CAR)) {
            String vTime = vPosition.get("gpsTime").getAsString();
            vLast = vTime.compareTo(vLast) > 0 ? vTime : vLast;
        }
        String vNew = LocalDateTime.parse(vLast, TIME).plusSeconds(30).format(TIME);
        ActivityController<DeviceTrackActivity> vController = Robolectric.buildActivity(DeviceTrackActivity.class,
                new Intent().putExtra("imei", MapAndMediaScreensTest.CAR).putExtra("devicename", "Car")
                        .putExtra("ActivationFlag", "1").putExtra("ExpireFlag", "1")
                        .putExtra("arraylist", new ArrayList<Device>()).putExtra("userid", "1001")).setup();
        AppStart.idle();
        TextView vTime = vController.get().findViewById(R.id.device_track_share_foot_location_time);
        assertEquals(vLast, vTime.getText().toString());

        report(vNew);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(vLast, vTime.getText().toString());

        SeededUser.waitFor(() -> vNew.contentEquals(vTime.getText()));
        assertEquals(vNew, vTime.getText().toString());
        vController.pause().stop().destroy();
    }

    /**
     * Playback opened from the device controls (no day) shows the car's points from today's start
     * until now; the day popup's 昨天, confirmed, shows yesterday's points under yesterday's range.
     */
    @Test
    public void playbackFromTheControlsShowsTodayThenTheDayChosen() {
        String vNow = LocalDateTime.now().format(TIME);
        report(vNow);
        DeviceControlActivity vControl = RemoteControlTest.open(DeviceControlActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DeviceControlActivity.class)
                        .putExtra("imei", MapAndMediaScreensTest.CAR).putExtra("tripflag", "0").putExtra("Status", "2")
                        .putExtra("icon", "car").putExtra("isobd", "1").putExtra("devicename", "Family car")
                        .putExtra("ExpireFlag", "1").putExtra("ActivationFlag", "1"));
        vControl.findViewById(R.id.tv_trace).performClick();
        DevicePointActivity vPoints = (DevicePointActivity) AppStart.follow(vControl);
        assertEquals(vNow, DevicePointActivity.mTracks.get(DevicePointActivity.mTracks.size() - 1).gpsTime);
        for (Track vTrack : DevicePointActivity.mTracks) {
            assertTrue(vTrack.gpsTime.startsWith(LocalDate.now().toString()));
        }

        vPoints.findViewById(R.id.change_time).performClick();
        vPoints.mView.findViewById(R.id.common_layout_radi4).performClick();
        vPoints.mView.findViewById(R.id.device_trace_button_tv_left).performClick();
        AppStart.idle();
        String vYesterday = LocalDate.now().minusDays(1).toString();
        assertEquals(vYesterday + " 00:00\u00a0至\u00a0" + vYesterday + " 23:59",
                ((TextView) vPoints.findViewById(R.id.track_hint)).getText().toString());
        assertFalse(DevicePointActivity.mTracks.isEmpty());
        for (Track vTrack : DevicePointActivity.mTracks) {
            assertTrue(vTrack.gpsTime.startsWith(vYesterday));
        }
    }

    /** The replay speed button, turned to 4x, steps the day's playback every 500 ms instead of every second. */
    @Test
    public void theSpeedButtonShortensTheReplaySteps() {
        Activity vPoints = Robolectric.buildActivity(DevicePointActivity.class, new Intent()
                .putExtra("imei", MapAndMediaScreensTest.CARD).putExtra("devicename", "Xiao Ming").putExtra("icon", "")
                .putExtra("tripflag", "0").putExtra("isobd", "0")
                .putExtra("atDay", LocalDate.now().minusDays(1).toString())).setup().get();
        AppStart.idle();
        AppStart.idle();
        assertTrue(((TextView) vPoints.findViewById(R.id.track_hint)).getText().toString()
                .startsWith(LocalDate.now().minusDays(1) + " 00:00")); // the header shows the day handed in
        List<Track> vTracks = DevicePointActivity.mTracks;

        vPoints.findViewById(R.id.ivPlaySpeed).performClick();
        vPoints.findViewById(R.id.ivPlaySpeed).performClick();
        assertEquals("ic_play_4x", vPoints.findViewById(R.id.ivPlaySpeed).getTag());
        vPoints.findViewById(R.id.play).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3 * 500));
        String vTime = vTracks.get(2).gpsTime.split(" ")[1].replaceFirst(":", "时").replaceFirst(":", "分") + "秒";
        assertEquals(vTime, ((TextView) vPoints.findViewById(R.id.tvTime)).getText().toString());
    }
}
