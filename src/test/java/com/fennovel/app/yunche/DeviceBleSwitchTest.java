package com.fennovel.app.yunche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;

import com.fennovel.app.R;
import com.fennovel.app.yunche.activity.AutoLockActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The device's Bluetooth switch on the auto-lock screen sends its instruction through the server
 * (SendCustomInstructDeviceBle), and shows what the device was last set to when opened again; when
 * the device cannot take it (offline), the switch goes back.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceBleSwitchTest extends ScreenTestBase {
    private static final String VAN = "868120000000022";
    private static final String OFFLINE = "设备离线，指令已保存，上线后执行";

    private JsonObject lastSent() {
        List<JsonObject> log = server.getStore().all("instructionLog");
        return log.get(log.size() - 1);
    }

    @Test
    public void theSwitchReachesTheDeviceAndGoesBackWhenItIsOffline() {
        AutoLockActivity car = open(AutoLockActivity.class);
        CheckBox carBle = car.findViewById(R.id.cbDeviceBle);
        assertFalse(carBle.isChecked());
        click(carBle);
        until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("成功", ShadowToast.getTextOfLatestToast());
        assertTrue(carBle.isChecked());
        assertEquals("SendCustomInstructDeviceBle", lastSent().get("codeName").getAsString());
        assertEquals(IMEI, lastSent().get("receiveDevice").getAsString());

        int sent = server.getStore().all("instructionLog").size();
        click(carBle); // switched back: the device takes the other instruction
        until(() -> server.getStore().all("instructionLog").size() > sent);
        String last = lastSent().get("content").getAsString();
        CheckBox again = open(AutoLockActivity.class).findViewById(R.id.cbDeviceBle);
        assertEquals("reopened after " + last, "BLE,ON#".equals(last), again.isChecked());

        try {
            AutoLockActivity van = open(AutoLockActivity.class, new Intent().putExtra("imei", VAN));
            CheckBox vanBle = van.findViewById(R.id.cbDeviceBle);
            assertTrue(vanBle.isChecked());
            click(vanBle);
            until(() -> OFFLINE.equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
            assertTrue(vanBle.isChecked());
        } finally { // the instruction left waiting for the offline van
            server.getStore().remove("instructionLog", "receiveDevice", VAN, "codeName", "SendCustomInstructDeviceBle");
        }
    }

    @Test
    public void aCheckedSwitchTurnsTheDeviceBluetoothOn() {
        CheckBox carBle = open(AutoLockActivity.class).findViewById(R.id.cbDeviceBle);
        click(carBle);
        until(() -> "成功".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("BLE,ON#", lastSent().get("content").getAsString());
        assertTrue(open(AutoLockActivity.class).<CheckBox>findViewById(R.id.cbDeviceBle).isChecked());
    }
}
