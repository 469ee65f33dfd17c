package com.belverio.bl.ble;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.belverio.bl.ble.common.utils.BleConfig;
import com.belverio.bl.ble.common.utils.TypeConvert;
import com.belverio.bl.ble.listener.OnBleManagerListener;
import com.belverio.bl.ble.menggou.utils.MGDataUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** The lock protocol's frames: MGDataUtils reading replies, BleManager writing commands and timing them out. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BleFramingTest {

    private static final UUID SERVICE = UUID.fromString("0000FEE6-0000-1000-8000-00805f9b34fb");
    private static final UUID READ = UUID.fromString("0000FEC6-0000-1000-8000-00805f9b34fb");
    private static final UUID WRITE = UUID.fromString("0000FEC5-0000-1000-8000-00805f9b34fb");

    private static byte[] bytes(String hex) {
        return TypeConvert.hexStringToBytes(hex);
    }

    @Test
    public void mgDataUtilsSplitsRepliesAndHandsThemToTheHandler() {
        final List<Message> sent = new ArrayList<>();
        MGDataUtils utils = new MGDataUtils(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        });

        String[] token = utils.getData(bytes("06020A11223344010102000399"));
        assertArrayEquals(new String[]{"0A", "11223344", "01", "0102", "0003"}, token);
        // a reason byte FF only matches when the hex text is upper case
        assertArrayEquals(new String[]{"FF", "01", "05"}, utils.getData(bytes("080302ff0105")));
        assertArrayEquals(new String[]{"AABBCCDDEEFF"}, utils.getData(bytes("080701aabbccddeeff")));
        assertNull(utils.getData(bytes("0602")));            // too short for a token
        assertNull(utils.getData(null));                     // nothing sent for no data
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(4, sent.size());
        assertEquals(MGDataUtils.MSG_GET_TOKEN, sent.get(0).what);
        assertEquals(MGDataUtils.MSG_GET_RETURN_CAR_STATUS, sent.get(1).what);
        assertEquals(MGDataUtils.MSG_GET_MAC_ADDRESS, sent.get(2).what);
        assertNull(sent.get(3).obj);

        // error bytes are read bit by bit, lowest bit first
        assertEquals("电池电压过低|充电宝功能未激活", utils.dealWithOpenLockErroCode("05"));
        assertEquals("非尾车|功能异常", utils.dealWithReturnCarErroCode("82"));
        assertEquals("充电宝充电开始失败,错误码:70", utils.dealWithChargeStartErroCode("70"));
    }

    @Test
    public void bleManagerWritesCommandsOverGattAndTimesOutUnansweredOnes() throws Exception {
        // The manager is one per process: an earlier test of the run made it for its own application.
        Field instance = BleManager.class.getDeclaredField("uniqueInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter()).setEnabled(true);
        BleConfig.getInstance().setServiceUuid(SERVICE).setReadUuid(READ).setWriteUuid(WRITE)
                .setSendCmdTimeOut(5000).setConnectTimeOut(5000);
        BleManagerControlService service = Robolectric.setupService(BleManagerControlService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, BleManagerControlService.class), service.onBind(null));

        final List<String> events = new ArrayList<>();
        BleManager manager = BleManager.getInstance(app);
        manager.addOnBleManagerListener(new Recorder(events));
        shadowOf(Looper.getMainLooper()).idle();

        String address = "00:11:22:33:44:55";
        manager.connect(address);
        BluetoothDevice device = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().getRemoteDevice(address);
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService gattService = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(READ, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        gattService.addCharacteristic(read);
        gattService.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        shadowOf(gatt).addDiscoverableService(gattService);
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[connected]", events.toString());

        manager.sendHexStringCmd("23240201010D0A");
        assertArrayEquals(bytes("23240201010D0A"), shadowOf(gatt).getLatestWrittenBytes());
        manager.getToken();
        assertArrayEquals(bytes("06010101"), shadowOf(gatt).getLatestWrittenBytes());

        // the device answers the token request only: its timeout is cleared, the other fires
        read.setValue(bytes("06020A11223344010102000399"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[connected, data 06020A11223344010102000399, timeout " + "23240201010D0A".hashCode() + "]",
                events.toString());

        // a command the device answers in time does not time out
        events.clear();
        manager.sendHexStringCmd("23240202010D0A");
        read.setValue(bytes("2324020201000D0A"));
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("[data 2324020201000D0A]", events.toString());
    }

    @Test
    public void aLinkLostAfterConnectingIsADisconnectNotAFailedConnect() {
        Application app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        BleManagerControlService service = Robolectric.setupService(BleManagerControlService.class);
        service.initialize();
        service.connect("00:11:22:33:44:66");
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:66");
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        shadowOf(device).simulateGattConnectionChange(8, BluetoothProfile.STATE_DISCONNECTED); // the lock went out of range
        shadowOf(Looper.getMainLooper()).idle();

        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            sent.add(intent.getAction());
        }
        assertEquals(Arrays.asList(BleManagerControlService.ACTION_GATT_CONNECTED,
                BleManagerControlService.ACTION_GATT_DISCONNECTED), sent);
    }

    private static class Recorder implements OnBleManagerListener {
        private final List<String> events;

        Recorder(List<String> events) {
            this.events = events;
        }

        @Override public void bluetoothOn() { events.add("on"); }
        @Override public void bluetoothOff() { events.add("off"); }
        @Override public void startScanDevice() { }
        @Override public void endScanDevice() { }
        @Override public void disconnect(boolean isHandDisconnect) { events.add("disconnect"); }
        @Override public void connectionSuccess() { events.add("connected"); }
        @Override public void getData(String hexData) { events.add("data " + hexData); }
        @Override public void scanTimeOut() { }
        @Override public void searchBleDevice(BluetoothDevice device) { }
        @Override public void connectionFailed(boolean isTimeOut) { events.add("failed " + isTimeOut); }
        @Override public void cmdTimeTimeOut(int code) { events.add("timeout " + code); }
    }
}
