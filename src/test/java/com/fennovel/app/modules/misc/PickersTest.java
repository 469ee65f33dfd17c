package com.fennovel.app.modules.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.OrganizeDetail;
import com.fennovel.app.entitys.SerializableMap;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.modules.device.DeviceTrackWebActivity;
import com.fennovel.app.modules.misc.ui.ActivityDialogInBottom;
import com.fennovel.app.modules.misc.ui.DeviceGroupingBomb;
import com.fennovel.app.modules.misc.ui.SelectListActivity;
import com.fennovel.app.modules.misc.ui.WheelDateActivity;
import com.fennovel.app.modules.misc.ui.WheelViewActivity;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.views.WheelView;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

/**
 * The picker screens of modules/misc/ui: the three no menu opens, from their manifest entries with
 * the extras they read, and the two the track screen opens, from it. Each pick is returned by
 * setResult.
 */
@RunWith(RobolectricTestRunner.class)
public class PickersTest {
    private static final String VAN = "868120000000022";

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    /** The second row ticked in the select list comes back alone, under its position. */
    @Test
    public void aRowTickedInTheSelectListIsReturned() {
        Activity vList = Robolectric.buildActivity(SelectListActivity.class, new Intent()
                .putStringArrayListExtra("selectList", new ArrayList<>(Arrays.asList("Mon", "Tue", "Wed")))).setup().get();
        ListView vRows = vList.findViewById(R.id.misc_ui_select_list);
        vRows.getChildAt(1).findViewById(R.id.misc_ui_box_selectlist_item).performClick();
        vList.findViewById(R.id.misc_ui_text_selectlist_title_commit).performClick();

        ShadowActivity vShadow = shadowOf(vList);
        assertEquals(Activity.RESULT_OK, vShadow.getResultCode());
        SerializableMap<?, ?> vPicked = (SerializableMap<?, ?>) vShadow.getResultIntent().getSerializableExtra("selectListResult");
        assertEquals(Collections.singletonMap(1, "Tue"), vPicked.getMap());
    }

    /** Check-all in a list longer than the screen returns every row, also those never shown. */
    @Test
    public void checkAllReturnsRowsBeyondTheScreen() {
        ArrayList<String> vItems = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            vItems.add("Item " + i);
        }
        Activity vList = Robolectric.buildActivity(SelectListActivity.class, new Intent()
                .putStringArrayListExtra("selectList", vItems)).setup().get();
        ListView vRows = vList.findViewById(R.id.misc_ui_select_list);
        assertTrue(vRows.getChildCount() < vItems.size());
        vList.findViewById(R.id.misc_ui_selectlist_checkall).performClick();
        AppStart.idle();
        vList.findViewById(R.id.misc_ui_text_selectlist_title_commit).performClick();

        SerializableMap<?, ?> vPicked = (SerializableMap<?, ?>) shadowOf(vList).getResultIntent().getSerializableExtra("selectListResult");
        assertEquals(vItems.size(), vPicked.getMap().size());
    }

    /** The wheel turned to its third option returns that option. */
    @Test
    public void theWheelReturnsTheOptionTurnedTo() {
        Activity vWheel = Robolectric.buildActivity(WheelViewActivity.class, new Intent().putExtra("type", "Colour")
                .putStringArrayListExtra("selectData", new ArrayList<>(Arrays.asList("red", "green", "blue")))).setup().get();
        assertTrue(AppStart.visibleTexts(vWheel).contains("Colour"));
        turn(vWheel.findViewById(R.id.misc_wheeldate_view), 2);
        vWheel.findViewById(R.id.misc_wheeldate_yes).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(vWheel).getResultCode());
        assertEquals("blue", shadowOf(vWheel).getResultIntent().getStringExtra("wheelResult"));
    }

    /** The year wheel turned on by five, month and day left alone, returns 2006-1-1. */
    @Test
    public void theDateWheelsReturnTheDateTurnedTo() {
        Activity vDate = Robolectric.buildActivity(WheelDateActivity.class).setup().get();
        turn(vDate.findViewById(R.id.misc_wheeldate_year), 5);
        vDate.findViewById(R.id.misc_wheeldate_yes).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(vDate).getResultCode());
        assertEquals("2006-1-1", shadowOf(vDate).getResultIntent().getStringExtra("wheelDateResult"));
    }

    /** The share window's duration, picked in the bottom menu, is the one it shows. */
    @Test
    public void theShareDurationPickedInTheBottomMenuIsShown() {
        Activity vTrack = openTrack();
        vTrack.findViewById(R.id.device_track_share_layout).performClick();
        PopupWindow vShare = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        vShare.getContentView().findViewById(R.id.sp_time).performClick();

        Intent vMenuIntent = shadowOf(vTrack).getNextStartedActivityForResult().intent;
        Activity vMenu = Robolectric.buildActivity(ActivityDialogInBottom.class, vMenuIntent).setup().get();
        ListView vItems = vMenu.findViewById(R.id.misc_ui_list_dialogbotoom_menu);
        vItems.performItemClick(vItems.getChildAt(2), 2, 2);
        assertTrue(vMenu.isFinishing());

        shadowOf(vTrack).receiveResult(vMenuIntent, shadowOf(vMenu).getResultCode(), shadowOf(vMenu).getResultIntent());
        assertEquals(LanguageUtil.getInstance().getString("six_hour"),
                ((TextView) vShare.getContentView().findViewById(R.id.sp_time)).getText().toString());
    }

    /** The device picker lists the user's groups, a group's devices on opening it, and the one picked becomes the track screen's. */
    @Test
    public void aDevicePickedFromItsGroupBecomesTheTrackedOne() {
        BaseActivity vTrack = (BaseActivity) openTrack();
        vTrack.getNavigation().getRightIv().performClick();
        Intent vPickerIntent = shadowOf(vTrack).getNextStartedActivityForResult().intent;
        Activity vPicker = pickVan(vPickerIntent);

        assertEquals(Activity.RESULT_OK, shadowOf(vPicker).getResultCode());
        Intent vPicked = shadowOf(vPicker).getResultIntent();
        assertEquals(VAN, ((OrganizeDetail) vPicked.getSerializableExtra("OrganizeDetail")).imei);
        shadowOf(vTrack).receiveResult(vPickerIntent, Activity.RESULT_OK, vPicked);
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(vTrack).toString(), AppStart.visibleTexts(vTrack).contains("Delivery van"));
    }

    /** A device not activated for the app is refused by the picker, which stays open. */
    @Test
    public void aDeviceNotActivatedIsNotPicked() {
        JsonObject vVan = StandIn.start().getStore().first("devices", "imei", VAN);
        vVan.addProperty("appFlag", "0");
        try {
            Activity vPicker = pickVan(new Intent());
            assertEquals(LanguageUtil.getInstance().getString("device_unactivated_or_expired"), ShadowToast.getTextOfLatestToast());
            assertFalse(vPicker.isFinishing());
            assertNull(shadowOf(vPicker).getResultIntent());
        } finally {
            vVan.addProperty("appFlag", "1");
        }
    }

    /** Opens the device picker, opens the group "Commute" and taps its device, the delivery van. */
    private static Activity pickVan(Intent pIntent) {
        Activity vPicker = Robolectric.buildActivity(DeviceGroupingBomb.class, pIntent).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(vPicker).toString(), AppStart.visibleTexts(vPicker).contains("Commute"));

        ExpandableListView vGroups = vPicker.findViewById(R.id.ex_listview);
        View vDevice = SeededUser.firstDeviceOfGroup(vGroups, "Commute");
        assertEquals("Delivery van", ((TextView) vDevice.findViewById(R.id.device_list_item_car_name)).getText().toString());
        int vFlat = vGroups.getPositionForView(vDevice);
        vGroups.performItemClick(vDevice, vFlat, vGroups.getItemIdAtPosition(vFlat));
        return vPicker;
    }

    /** The track screen as the home foot bar opens it. */
    private static Activity openTrack() {
        Activity vTrack = Robolectric.buildActivity(DeviceTrackWebActivity.class, new Intent()
                .putExtra("imei", "868120000000021").putExtra("devicename", "Car").putExtra("speedType", "0")
                .putExtra("ActivationFlag", "1").putExtra("ExpireFlag", "1")
                .putExtra("arraylist", new ArrayList<Device>()).putExtra("userid", "1001")).setup().get();
        AppStart.idle();
        return vTrack;
    }

    /** Scrolls a wheel by pRows rows, as a finger does, and lets it settle. */
    private static void turn(WheelView pWheel, int pRows) {
        int vRow = pWheel.getHeight() / 3; // one option above and below the middle one
        pWheel.scrollTo(0, vRow * pRows);
        AppStart.idle();
    }
}
