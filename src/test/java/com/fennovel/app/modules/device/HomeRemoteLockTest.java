package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.belverio.bl.ble.BleManagerControlService;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The vehicle home page's remote lock (HomeFragment, the main screen's first page): with no
 * Bluetooth link to the car, unlock goes through the server, which logs the instruction and answers
 * with the car's new state, shown under the car.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRemoteLockTest {

    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        SeededUser.signIn();
        // The home page binds the BLE service; Android hands the service's own binder back.
        Application vApp = RuntimeEnvironment.getApplication();
        shadowOf(vApp).setComponentNameAndServiceForBindService(new ComponentName(vApp, BleManagerControlService.class),
                Robolectric.setupService(BleManagerControlService.class).onBind(new Intent()));
    }

    @After
    public void tearDown() {
        if (mMain != null) {
            mMain.pause().stop().destroy();
        }
    }

    @Test
    public void unlockSentThroughTheServerShowsTheCarUnlocked() {
        JsonObject vCar = StandIn.start().getStore().first("devices", "imei", RemoteControlTest.ONLINE);
        try {
            mMain = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity vMain = mMain.get();
            TextView vCarName = vMain.findViewById(R.id.tvSelectCar);
            TextView vState = vMain.findViewById(R.id.tvLockStatus);
            SeededUser.waitFor(() -> "Family car".contentEquals(vCarName.getText()) && "已上锁".contentEquals(vState.getText()));
            assertEquals("已上锁", vState.getText().toString());

            vMain.findViewById(R.id.ivUnLock).performClick();
            SeededUser.waitFor(() -> "已解锁".contentEquals(vState.getText()));

            assertEquals("已解锁", vState.getText().toString());
            assertEquals("成功", ShadowToast.getTextOfLatestToast());
            List<JsonObject> vLog = StandIn.start().getStore().all("instructionLog");
            JsonObject vSent = vLog.get(vLog.size() - 1);
            assertEquals("send_Custom_Instruct_New_UnLock", vSent.get("codeName").getAsString());
            assertEquals("000#", vSent.get("content").getAsString());
        } finally {
            vCar.addProperty("vehicleDeviceStatus", "2");
        }
    }
}
