package com.fennovel.app.modules.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belverio.bl.ble.BleManager;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.fennovel.app.MainActivity;
import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.yunche.activity.UnbindDeviceActicity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * The vehicle home page's remote lock (HomeFragment, the main screen's first page): with no
 * Bluetooth link to the car, unlock goes through the server, which logs the instruction and answers
 * with the car's new state, shown under the car; linked, it goes over Bluetooth and the car's answer
 * is logged on the server (SaveInsLog). An offline car's refusal shows the server's message; with no
 * car the page offers to add one.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeRemoteLockTest {

    private ActivityController<MainActivity> mMain;

    @Before
    public void setUp() throws Exception {
        SeededUser.signIn();
        SeededUser.bindBleService();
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

    /** Find car sent to the offline van shows the server's answer. */
    @Test
    public void findCarForTheOfflineVanShowsTheServersMessage() {
        try {
            mMain = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity vMain = mMain.get();
            TextView vCarName = vMain.findViewById(R.id.tvSelectCar);
            SeededUser.waitFor(() -> "Family car".contentEquals(vCarName.getText()));
            vMain.findViewById(R.id.ivHomeRight).performClick();
            SeededUser.waitFor(() -> "Delivery van".contentEquals(vCarName.getText()));

            vMain.findViewById(R.id.ivFindCar).performClick();
            SeededUser.waitFor(() -> "设备离线，指令已保存，上线后执行".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals("设备离线，指令已保存，上线后执行", ShadowToast.getTextOfLatestToast());
        } finally { // the instruction left waiting for the offline van
            StandIn.start().getStore().remove("instructionLog", "receiveDevice", RemoteControlTest.OFFLINE);
        }
    }

    /** A user whose last vehicle is unbound gets the add-device page, which stays up past the status poll's delay. */
    @Test
    public void withoutVehiclesTheHomePageOffersToAddOneAndStaysUp() {
        List<JsonObject> vCars = StandIn.start().getStore().find("devices", "userId", "1001");
        try {
            UnbindDeviceActicity vUnbind = RemoteControlTest.open(UnbindDeviceActicity.class,
                    new Intent(RuntimeEnvironment.getApplication(), UnbindDeviceActicity.class));
            ListView vList = vUnbind.findViewById(R.id.listView);
            for (int i = 0; i < vCars.size(); i++) {
                vList.getAdapter().getView(0, null, vList).findViewById(R.id.tvUnbind).performClick();
                ShadowDialog.getLatestDialog().findViewById(R.id.views_ok).performClick();
                AppStart.idle();
            }

            mMain = Robolectric.buildActivity(MainActivity.class).setup();
            View vAdd = mMain.get().findViewById(R.id.llRootAddDevice);
            SeededUser.waitFor(() -> vAdd.getVisibility() == View.VISIBLE);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
            assertEquals(View.VISIBLE, vAdd.getVisibility());
        } finally {
            for (JsonObject vCar : vCars) {
                vCar.addProperty("userId", "1001");
            }
        }
    }

    /**
     * Near the car (its Bluetooth linked, by the MAC the server gives for it), unlock goes over
     * Bluetooth and the result is logged on the server, a failed one as failed.
     */
    @Test
    public void nearTheCarUnlockGoesOverBluetoothAndIsLogged() throws Exception {
        Field vManager = BleManager.class.getDeclaredField("uniqueInstance"); // one per process: made anew for this app
        vManager.setAccessible(true);
        vManager.set(null, null);
        BluetoothAdapter vAdapter = ((BluetoothManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(vAdapter).setEnabled(true);
        try {
            mMain = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity vMain = mMain.get();
            BluetoothDevice vDevice = vAdapter.getRemoteDevice("A1:B2:C3:D4:E5:F6");
            SeededUser.waitFor(() -> !shadowOf(vDevice).getBluetoothGatts().isEmpty());
            BluetoothGatt vGatt = shadowOf(vDevice).getBluetoothGatts().get(0);
            BluetoothGattService vService = new BluetoothGattService(uuid("FEE6"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic vRead = new BluetoothGattCharacteristic(uuid("FEC6"), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            vService.addCharacteristic(vRead);
            vService.addCharacteristic(new BluetoothGattCharacteristic(uuid("FEC5"), BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(vGatt).addDiscoverableService(vService);
            shadowOf(vDevice).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            AppStart.idle();
            assertTrue(AppStart.visibleTexts(vMain).toString(), AppStart.visibleTexts(vMain).contains("已连接"));
            int vLogged = StandIn.start().getStore().all("instructionLog").size();

            vMain.findViewById(R.id.ivUnLock).performClick();
            assertArrayEquals(TypeConvert.hexStringToBytes("2324010200000D0A"), shadowOf(vGatt).getLatestWrittenBytes());
            vRead.setValue(TypeConvert.hexStringToBytes("23240202010D0A")); // the car: unlocked
            shadowOf(vGatt).getGattCallback().onCharacteristicChanged(vGatt, vRead);
            AppStart.idle();

            assertEquals("指令发送成功", ShadowToast.getTextOfLatestToast());
            List<JsonObject> vLog = StandIn.start().getStore().all("instructionLog");
            assertEquals(vLogged + 1, vLog.size());
            assertEquals("SaveInsLog", vLog.get(vLogged).get("codeName").getAsString());
            assertEquals("2324010200000D0A", vLog.get(vLogged).get("content").getAsString());

            vMain.findViewById(R.id.ivUnLock).performClick();
            vRead.setValue(TypeConvert.hexStringToBytes("23240202000D0A")); // the car: not unlocked
            shadowOf(vGatt).getGattCallback().onCharacteristicChanged(vGatt, vRead);
            AppStart.idle();
            assertEquals("指令发送失败", ShadowToast.getTextOfLatestToast());
            assertEquals("0", vLog.get(vLog.size() - 1).get("isExecute").getAsString());
        } finally {
            shadowOf(vAdapter).setEnabled(false);
            vManager.set(null, null);
        }
    }

    private static UUID uuid(String pShort) {
        return UUID.fromString("0000" + pShort + "-0000-1000-8000-00805f9b34fb");
    }
}
