package com.fennovel.app.yunche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.yunche.activity.BatteryDivSettingActivity;
import com.fennovel.app.yunche.activity.BatteryElectricityActivity;
import com.fennovel.app.yunche.activity.BatteryKilometreActivity;
import com.fennovel.app.yunche.activity.BatterySettingActivity;
import com.fennovel.app.yunche.activity.BatteryTypeActivity;
import com.fennovel.app.yunche.activity.BatteryVoltageActivity;
import com.fennovel.app.yunche.activity.VehicleNameEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryScreensTest extends ScreenTestBase {

    /** The text of row i of a picker screen's list. */
    private static String row(android.app.Activity picker, int i) {
        ListView list = picker.findViewById(R.id.listView);
        return ((android.widget.TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvName))
                .getText().toString();
    }

    /** Picks the row showing `label` in the list of a picker screen. */
    private static void pick(android.app.Activity picker, String label) {
        ListView list = picker.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(row(picker, i))) {
                list.performItemClick(null, i, i);
                AppStart.idle();
                return;
            }
        }
        throw new AssertionError(label + " is not listed");
    }

    @Test
    public void batteryPickedTypeByTypeIsSavedAndShownAgain() {
        VehicleNameEditActivity edit = open(VehicleNameEditActivity.class);
        click(edit.findViewById(R.id.viewBateryType));
        BatterySettingActivity battery = follow(edit, BatterySettingActivity.class);
        until(() -> text(battery, R.id.tvBatteryV).length() > 0);

        click(battery.findViewById(R.id.flBatteryType));
        pick(follow(battery, BatteryTypeActivity.class), "锂电池");
        click(battery.findViewById(R.id.flBatteryV));
        BatteryVoltageActivity voltage = follow(battery, BatteryVoltageActivity.class);
        until(() -> ((ListView) voltage.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        String typeName = row(voltage, 0);
        pick(voltage, typeName);
        assertEquals(typeName, text(battery, R.id.tvBatteryV));
        click(battery.findViewById(R.id.flBatteryI));
        BatteryElectricityActivity capacity = follow(battery, BatteryElectricityActivity.class);
        until(() -> ((ListView) capacity.findViewById(R.id.listView)).getAdapter().getCount() > 0);
        pick(capacity, row(capacity, 0));
        click(battery.findViewById(R.id.btSure));
        until(battery::isFinishing);

        assertTrue(battery.isFinishing());
        assertEquals("LI_BATTERY", str(device(), "batteryType"));
        assertEquals(typeName, str(device(), "typeName"));
        shadowOf(edit).receiveResult(battery.getIntent(),
                shadowOf(battery).getResultCode(), shadowOf(battery).getResultIntent());
        assertEquals(typeName, text(edit, R.id.etBateryType));
        BatterySettingActivity again = open(BatterySettingActivity.class);
        until(() -> text(again, R.id.tvBatteryV).length() > 0);
        assertEquals(typeName, text(again, R.id.tvBatteryV));
    }

    @Test
    public void ownRangeTypedIsSavedWithTheBattery() {
        BatterySettingActivity battery = open(BatterySettingActivity.class,
                new Intent().putExtra("imei", IMEI).putExtra("isFromHone", true));
        until(() -> text(battery, R.id.tvBatteryKM).length() > 0);
        click(battery.findViewById(R.id.flBatteryKM));
        BatteryKilometreActivity range = follow(battery, BatteryKilometreActivity.class);
        click(range.findViewById(R.id.viewDiv));
        BatteryDivSettingActivity own = follow(range, BatteryDivSettingActivity.class);
        assertEquals("KM", text(own, R.id.tvRight));
        type(own, R.id.tvValue, "88");
        click(own.findViewById(R.id.btSure));

        assertTrue(range.isFinishing());
        assertEquals("88KM", text(battery, R.id.tvBatteryKM));
        click(battery.findViewById(R.id.btSure));
        until(battery::isFinishing);
        assertEquals("88", str(device(), "kilometre"));
        BatterySettingActivity again = open(BatterySettingActivity.class);
        until(() -> text(again, R.id.tvBatteryKM).length() > 0);
        assertEquals("88KM", text(again, R.id.tvBatteryKM));
    }
}
