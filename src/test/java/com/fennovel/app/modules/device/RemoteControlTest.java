package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/**
 * Remote control sends its instruction through the server stand-in: an online device answers and
 * the live video opens, an offline one gets the waiting answer; the device's instruction page
 * (CommandActivity) lists what was sent.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    static final String ONLINE = "868120000000021";
    static final String OFFLINE = "868120000000022";

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    static <T extends Activity> T open(Class<T> pClass, Intent pIntent) {
        T vActivity = Robolectric.buildActivity(pClass, pIntent).setup().get();
        AppStart.idle();
        return vActivity;
    }

    /** Taps the live-video entry of the remote-control grid for a device. */
    static RemoteControlActivity sendLiveVideoRequest(String pImei) {
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), RemoteControlActivity.class)
                .putExtra("imei", pImei).putExtra("rvcFlag", true);
        RemoteControlActivity vActivity = open(RemoteControlActivity.class, vIntent);
        GridView vGrid = vActivity.findViewById(R.id.mGridView);
        vGrid.performItemClick(vGrid.getAdapter().getView(0, null, vGrid), 0, 0);
        AppStart.idle();
        return vActivity;
    }

    @Test
    public void anOnlineDeviceOpensTheLiveVideoAndTheInstructionShowsOnItsPage() throws Exception {
        RemoteControlActivity vRemote = sendLiveVideoRequest(ONLINE);

        Intent vNext = shadowOf(vRemote).getNextStartedActivity();
        assertEquals(RemoteRealTimeActivity.class.getName(), vNext.getComponent().getClassName());
        assertEquals(ONLINE, vNext.getStringExtra("IMEI"));

        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), CommandActivity.class)
                .putExtra("imei", ONLINE).putExtra("icon", "car");
        CommandActivity vCommands = open(CommandActivity.class, vIntent);
        WebView vWeb = vCommands.findViewById(R.id.device_command_webView);
        String vUrl = shadowOf(vWeb).getLastLoadedUrl();
        assertTrue(vUrl, vUrl.contains("imei=" + ONLINE));
        String vPage;
        try (InputStream vIn = new URL(vUrl).openStream()) {
            vPage = new Scanner(vIn, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
        }
        assertTrue(vPage, vPage.contains("<td>send_Seach_Device_State</td><td>DVR,ON</td>"));
    }

    @Test
    public void anOfflineDeviceGetsTheWaitingAnswer() {
        RemoteControlActivity vRemote = sendLiveVideoRequest(OFFLINE);

        assertEquals(null, shadowOf(vRemote).getNextStartedActivity());
        assertEquals("设备离线，指令等待发送", ShadowToast.getTextOfLatestToast());
    }
}
