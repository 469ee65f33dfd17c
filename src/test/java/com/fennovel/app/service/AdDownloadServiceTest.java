package com.fennovel.app.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.fennovel.app.MainActivity;
import com.fennovel.app.SplashActivity;
import com.fennovel.app.aidl.IAssistProcessAidl;
import com.fennovel.app.common.C;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.modules.device.SeededUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

/**
 * The vehicle main screen fetches the ad list and hands it to AdDownloadService, which saves each
 * ad's picture in the folder the splash screen reads ads from, where the assist process's file
 * count binder counts it.
 */
@RunWith(RobolectricTestRunner.class)
public class AdDownloadServiceTest {

    @Test
    public void theSeededAdIsSavedWhereTheSplashLooksForAds() throws Exception {
        Intent vStarted = adDownloadStartedByTheMainScreen();
        Robolectric.buildService(AdDownloadService.class, vStarted).create().startCommand(0, 1);

        // Both name the ads folder of external storage; each is fixed when its class loads, which
        // in one test run may be under an earlier test's storage folder.
        assertTrue(MainActivity.mFilePath.endsWith(C.ADS_PATH) && SplashActivity.adPath.endsWith(C.ADS_PATH));
        File vAd = new File(MainActivity.mFilePath, "welcome.png");
        for (int i = 0; i < 100 && !vAd.exists(); i++) {
            Thread.sleep(100);
        }
        assertEquals(StandIn.start().getStore().first("ads").get("pics").getAsString(),
                "http://img.files-host.example/ad/" + vAd.getName());
        assertTrue(vAd.length() > 0);

        // The assist process's file count binder counts the saved ad.
        IAssistProcessAidl vCount = IAssistProcessAidl.Stub.asInterface(Robolectric.setupService(
                AssistProcessService.class).onBind(new Intent().putExtra("assistprocess_bindcode", 1)));
        assertEquals(1, vCount.getFileCnt(MainActivity.mFilePath));
    }

    /**
     * An ad left half-fetched is fetched again: the stand-in, like a server that ignores Range,
     * sends the whole picture, and the saved ad is that picture alone.
     */
    @Test
    public void anAdLeftHalfFetchedIsSavedWhole() throws Exception {
        Intent vStarted = adDownloadStartedByTheMainScreen();
        File vAd = new File(MainActivity.mFilePath, "welcome.png");
        vAd.delete();
        vAd.getParentFile().mkdirs();
        Files.write(new File(MainActivity.mFilePath, "welcome.png.temp").toPath(), new byte[]{1, 2, 3, 4});
        Robolectric.buildService(AdDownloadService.class, vStarted).create().startCommand(0, 1);

        for (int i = 0; i < 100 && !vAd.exists(); i++) {
            Thread.sleep(100);
        }
        byte[] vServed;
        try (InputStream vIn = new URL(StandIn.start().getStore().first("ads").get("pics").getAsString()).openStream()) {
            vServed = vIn.readAllBytes();
        }
        assertArrayEquals(vServed, Files.readAllBytes(vAd.toPath()));
    }

    /** Opens the signed-in main screen and returns the start of AdDownloadService it sends. */
    private static Intent adDownloadStartedByTheMainScreen() {
        StandIn.start();
        Application vApp = RuntimeEnvironment.getApplication();
        SharedPre vPre = SharedPre.getInstance(vApp);
        vPre.saveHasLogin(true);
        vPre.saveToken("seed-session-1001");
        vPre.saveUserID("1001");
        vPre.saveAccount("13800138000");
        SeededUser.bindBleService();
        Robolectric.buildActivity(MainActivity.class).setup();
        AppStart.idle();

        Intent vStarted;
        do {
            vStarted = shadowOf(vApp).getNextStartedService();
            assertNotNull("the main screen starts AdDownloadService", vStarted);
        } while (!AdDownloadService.class.getName().equals(vStarted.getComponent().getClassName()));
        return vStarted;
    }
}
