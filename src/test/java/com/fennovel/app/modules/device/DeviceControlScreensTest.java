package com.fennovel.app.modules.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The device screens that send instructions or settings: live video (the device stream stand-in),
 * quick control and the quiet-hours window.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceControlScreensTest {

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    private static Intent intent(Class<?> pClass) {
        return new Intent(RuntimeEnvironment.getApplication(), pClass);
    }

    @Test
    public void liveVideoPlaysTurnsThePictureOffAndHangsUp() {
        RemoteRealTimeActivity vVideo = RemoteControlTest.open(RemoteRealTimeActivity.class, intent(RemoteRealTimeActivity.class)
                .putExtra("IMEI", RemoteControlTest.ONLINE).putExtra("UUID", RemoteControlTest.ONLINE).putExtra("CAMER_FLAG", "1"));
        assertEquals(View.GONE, vVideo.findViewById(R.id.laodingImage).getVisibility());

        vVideo.findViewById(R.id.playVideoImage).performClick();
        AppStart.idle();
        assertEquals(View.INVISIBLE, vVideo.findViewById(R.id.mSurfaceView).getVisibility());

        vVideo.findViewById(R.id.hangUp).performClick();
        assertTrue(vVideo.isFinishing());
    }

    static DeviceControlActivity openQuickControl() {
        return RemoteControlTest.open(DeviceControlActivity.class, intent(DeviceControlActivity.class)
                .putExtra("imei", RemoteControlTest.ONLINE).putExtra("tripflag", "0").putExtra("Status", "2")
                .putExtra("icon", "car").putExtra("isobd", "0").putExtra("devicename", "Family car")
                .putExtra("ExpireFlag", "1").putExtra("ActivationFlag", "1"));
    }

    /** Arming is answered by the device, and the state read back shows the device armed. */
    @Test
    public void quickControlArmsTheDevice() {
        DeviceControlActivity vControl = openQuickControl();
        assertTrue(AppStart.visibleTexts(vControl).toString(), AppStart.visibleTexts(vControl).contains("行驶"));

        try {
            vControl.findViewById(R.id.device_control_rb_set).performClick();
            AppStart.idle();
            assertEquals("设防 OK", ShadowToast.getTextOfLatestToast());
            ImageView vState = vControl.findViewById(R.id.device_lock_status);
            assertEquals(R.drawable.device_locked_icon, shadowOf(vState.getDrawable()).getCreatedFromResId());
        } finally {
            vControl.findViewById(R.id.device_control_rb_unset).performClick();
            AppStart.idle();
        }
    }

    @Test
    public void quietHoursAreSavedAndHandedBack() {
        String[] vArgs = {"1001", "1", "1", "22:00", "07:00", "1", "1", "zh", "8", "0", "1"};
        Activity vWindow = RemoteControlTest.open(DisturbWindow.class, intent(DisturbWindow.class).putExtra("arg", vArgs));

        vWindow.findViewById(R.id.common_msg_time_tv1).performClick();
        ListView vHours = vWindow.findViewById(R.id.time_listview);
        vHours.performItemClick(vHours.getAdapter().getView(23, null, vHours), 23, 23);
        vWindow.findViewById(R.id.confirm).performClick();
        AppStart.idle();

        assertTrue(vWindow.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(vWindow).getResultCode());
        assertArrayEquals(new String[]{"1001", "1", "1", "23:00", "07:00", "1", "1", "zh", "8", "0", "1"},
                shadowOf(vWindow).getResultIntent().getStringArrayExtra("arg"));
    }
}
