package com.fennovel.app.hedingding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.SharedPre;
import com.fennovel.app.hedingding.home.DingDingMainActivity;
import com.fennovel.app.hedingding.setting.ChangeSimAlarmActivity;
import com.fennovel.app.hedingding.setting.CommonSettingActivity;
import com.fennovel.app.hedingding.setting.FamilyNumber1Activity;
import com.fennovel.app.hedingding.setting.FamilyNumberActivity;
import com.fennovel.app.hedingding.setting.PhoneSettingActivity;
import com.fennovel.app.hedingding.setting.SoSoAlarmActivity;
import com.fennovel.app.hedingding.setting.SoSoNumberActivity;
import com.fennovel.app.hedingding.setting.StudentCardSettingActivity;
import com.fennovel.app.hedingding.setting.WhiteListActivity;
import com.fennovel.app.modules.BaseActivity;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The student card's settings, each opened with the extras the card screens hand on, changed,
 * sent to the server stand-in and read back when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class StudentCardSettingsTest {
    private static final String IMEI = "868120000000011";
    private static final String RELATION_CARD = "868120000000014";
    private StubServer mServer;

    @Before
    public void logIn() {
        mServer = StandIn.start();
        SharedPre.getInstance(RuntimeEnvironment.getApplication()).saveToken("seed-session-1001");
    }

    /** Puts back the seeded settings other tests of the run may read. */
    @After
    public void restoreSeed() {
        mServer.getStore().first("alarmSettings", "imei", IMEI, "alarmType", "1").addProperty("alarmStatus", 1);
        mServer.getStore().first("devices", "imei", "868120000000021").addProperty("sensorValue", "2");
        mServer.getStore().first("devices", "imei", "868120000000022").addProperty("sensorValue", "1");
        mServer.getStore().remove("instructionRecords", "userId", "1001");
    }

    private static <T extends Activity> T open(Class<T> pClass, String pDeviceType, String... pExtra) {
        return openFor(pClass, IMEI, pDeviceType, pExtra);
    }

    private static <T extends Activity> T openFor(Class<T> pClass, String pImei, String pDeviceType, String... pExtra) {
        Intent vIntent = new Intent(RuntimeEnvironment.getApplication(), pClass)
                .putExtra("imei", pImei).putExtra("deviceType", pDeviceType);
        if (pExtra.length == 2) {
            vIntent.putExtra(pExtra[0], pExtra[1]);
        }
        T vActivity = Robolectric.buildActivity(pClass, vIntent).setup().get();
        AppStart.idle();
        return vActivity;
    }

    private static ListView list(Activity pActivity) {
        return pActivity.findViewById(R.id.listView);
    }

    private static void send(Activity pActivity) {
        ((BaseActivity) pActivity).getNavigation().getRightButton().performClick();
        AppStart.idle();
    }

    @Test
    public void alarmPushSwitchedOffStaysOff() {
        StudentCardSettingActivity vScreen = open(StudentCardSettingActivity.class, "1");
        ListView vList = list(vScreen);
        assertEquals(3, vList.getAdapter().getCount());
        CheckBox vSos = vList.getChildAt(0).findViewById(R.id.cbOpen);
        assertEquals("SOS报警", ((TextView) vList.getChildAt(0).findViewById(R.id.tvOpenLeft)).getText().toString());
        assertTrue(vSos.isChecked());
        vSos.performClick();
        AppStart.idle();

        vScreen = open(StudentCardSettingActivity.class, "1");
        assertFalse(((CheckBox) list(vScreen).getChildAt(0).findViewById(R.id.cbOpen)).isChecked());
    }

    /** Types the numbers into the rows' number fields (and names where the rows have them), sends. */
    private static void fillAndSend(Activity pScreen, String... pNamesAndNumbers) {
        ListView vList = list(pScreen);
        for (int i = 0; i < pNamesAndNumbers.length / 2; i++) {
            if (pNamesAndNumbers[2 * i] != null) {
                ((EditText) vList.getChildAt(i).findViewById(R.id.etName1)).setText(pNamesAndNumbers[2 * i]);
            }
            ((EditText) vList.getChildAt(i).findViewById(R.id.etNum1)).setText(pNamesAndNumbers[2 * i + 1]);
        }
        send(pScreen);
        assertTrue(pScreen.isFinishing());
    }

    private static String number(Activity pScreen, int pRow) {
        return ((EditText) list(pScreen).getChildAt(pRow).findViewById(R.id.etNum1)).getText().toString();
    }

    /** Sent numbers are shown again; the third row edited alone keeps the first two on the server. */
    @Test
    public void sosNumbersSentAreShownAgain() {
        fillAndSend(open(SoSoNumberActivity.class, "1"), null, "13800000001", null, "13800000002");
        SoSoNumberActivity vAgain = open(SoSoNumberActivity.class, "1");
        assertEquals("13800000001", number(vAgain, 0));
        assertEquals("13800000002", number(vAgain, 1));

        ((EditText) list(vAgain).getChildAt(2).findViewById(R.id.etNum1)).setText("13800000003");
        send(vAgain);
        SoSoNumberActivity vThird = open(SoSoNumberActivity.class, "1");
        assertEquals("13800000001", number(vThird, 0));
        assertEquals("13800000002", number(vThird, 1));
        assertEquals("13800000003", number(vThird, 2));
    }

    @Test
    public void whiteListSentIsShownAgain() {
        fillAndSend(open(WhiteListActivity.class, "1"), "Mum", "13900000001", "Dad", "13900000002");
        WhiteListActivity vAgain = open(WhiteListActivity.class, "1");
        assertEquals("13900000002", number(vAgain, 1));
        assertEquals("Dad", ((EditText) list(vAgain).getChildAt(1).findViewById(R.id.etName1)).getText().toString());
    }

    @Test
    public void familyNumbersOpenFromTheSettingsAndAreKept() {
        StudentCardSettingActivity vSettings = open(StudentCardSettingActivity.class, "1");
        vSettings.findViewById(R.id.viewFamilyNumber).performClick();
        Activity vScreen = AppStart.follow(vSettings);
        assertTrue(vScreen instanceof FamilyNumberActivity);
        fillAndSend(vScreen, "Gran", "13700000001", "Grandpa", "13700000002");

        vSettings.findViewById(R.id.viewFamilyNumber).performClick();
        Activity vAgain = AppStart.follow(vSettings);
        assertEquals("13700000001", number(vAgain, 0));
    }

    /**
     * The parent's card of the type whose family numbers pair a chosen relation with each number,
     * picked on the card screen, whose settings open its family numbers.
     */
    private static FamilyNumber1Activity openRelationFamilyNumbers() {
        DingDingMainActivity vMain = Robolectric.buildActivity(DingDingMainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DingDingMainActivity.class)).setup().get();
        AppStart.idle();
        vMain.findViewById(R.id.btvCurrentImei).performClick();
        AppStart.idle();
        RecyclerView vImeis = (RecyclerView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < vImeis.getChildCount(); i++) {
            if (AppStart.visibleTexts(vImeis.getChildAt(i)).contains(RELATION_CARD)) {
                vImeis.getChildAt(i).performClick();
            }
        }
        AppStart.idle();
        vMain.findViewById(R.id.viewStudentCardSetting).performClick();
        Activity vSettings = AppStart.follow(vMain);
        vSettings.findViewById(R.id.viewFamilyNumber).performClick();
        return (FamilyNumber1Activity) AppStart.follow(vSettings);
    }

    private static View row(FamilyNumber1Activity pScreen, int pRow) {
        return ((RecyclerView) pScreen.findViewById(R.id.mRecyclerView)).getChildAt(pRow);
    }

    @Test
    public void familyNumberWithRelationIsKept() {
        FamilyNumber1Activity vScreen = openRelationFamilyNumbers();
        row(vScreen, 0).findViewById(R.id.viewName1).performClick();
        ListView vChoices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        vChoices.performItemClick(null, 2, 2);
        ((EditText) row(vScreen, 0).findViewById(R.id.etNum1)).setText("13600000001");
        send(vScreen);
        assertTrue(vScreen.isFinishing());

        FamilyNumber1Activity vAgain = openRelationFamilyNumbers();
        assertEquals("妈妈", ((TextView) row(vAgain, 0).findViewById(R.id.etName1)).getText().toString());
        assertEquals("13600000001", ((EditText) row(vAgain, 0).findViewById(R.id.etNum1)).getText().toString());
    }

    @Test
    public void familyNumberWithoutRelationIsRefused() {
        FamilyNumber1Activity vScreen = openRelationFamilyNumbers();
        ((EditText) row(vScreen, 1).findViewById(R.id.etNum1)).setText("13600000002");
        send(vScreen);
        assertEquals("请选择关系2", ShadowToast.getTextOfLatestToast());
        assertFalse(vScreen.isFinishing());
    }

    /** Picks a row of a single-choice list, sends, and returns the screen opened again. */
    private static <T extends Activity> T chooseAndReopen(Class<T> pClass, int pRow) {
        T vScreen = open(pClass, "1");
        ListView vList = list(vScreen);
        vList.performItemClick(vList.getChildAt(pRow), pRow, pRow);
        send(vScreen);
        assertTrue(vScreen.isFinishing());
        return open(pClass, "1");
    }

    private static boolean ticked(Activity pScreen, int pRow) {
        return list(pScreen).getChildAt(pRow).findViewById(R.id.ivSelected).getVisibility() == View.VISIBLE;
    }

    @Test
    public void sosAlarmWayChosenIsKept() {
        SoSoAlarmActivity vAgain = chooseAndReopen(SoSoAlarmActivity.class, 1);
        assertEquals("电话", ((TextView) list(vAgain).getChildAt(1).findViewById(R.id.tvName1)).getText().toString());
        assertTrue(ticked(vAgain, 1));
        assertFalse(ticked(vAgain, 0));
    }

    @Test
    public void simChangeAlarmChosenIsKept() {
        ChangeSimAlarmActivity vAgain = chooseAndReopen(ChangeSimAlarmActivity.class, 1);
        assertTrue(ticked(vAgain, 1));
        assertFalse(ticked(vAgain, 0));
    }

    /** These two screens set the sensor of a device (the seed's vehicles), not of a card. */
    @Test
    public void vibrationLevelChosenIsMarkedAgain() {
        PhoneSettingActivity vScreen = openFor(PhoneSettingActivity.class, "868120000000021", "1");
        assertEquals("低灵敏度", ((TextView) vScreen.findViewById(R.id.tv1)).getText().toString());
        vScreen.findViewById(R.id.view1).performClick();
        AppStart.idle();
        assertTrue(vScreen.isFinishing());

        PhoneSettingActivity vAgain = openFor(PhoneSettingActivity.class, "868120000000021", "1");
        assertNotNull(((ImageView) vAgain.findViewById(R.id.iv1)).getDrawable());
        assertEquals(null, ((ImageView) vAgain.findViewById(R.id.iv2)).getDrawable());
    }

    @Test
    public void alarmSettingChosenIsMarkedAgain() {
        CommonSettingActivity vScreen = openFor(CommonSettingActivity.class, "868120000000022", "1",
                "flag", CommonSettingActivity.FLAG_LOW_POWER_ALARM);
        assertEquals("低电提醒", ((TextView) vScreen.findViewById(R.id.tvAlarmMethod)).getText().toString());
        vScreen.findViewById(R.id.rl2).performClick();
        AppStart.idle();
        assertTrue(vScreen.isFinishing());

        CommonSettingActivity vAgain = openFor(CommonSettingActivity.class, "868120000000022", "1",
                "flag", CommonSettingActivity.FLAG_LOW_POWER_ALARM);
        assertNotNull(((ImageView) vAgain.findViewById(R.id.iv2)).getDrawable());
        assertEquals(null, ((ImageView) vAgain.findViewById(R.id.iv1)).getDrawable());
    }
}
