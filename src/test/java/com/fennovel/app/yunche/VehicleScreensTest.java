package com.fennovel.app.yunche;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.utils.Constant;
import com.fennovel.app.yunche.activity.AutoLockActivity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.app.yunche.activity.QeryFluxActivity;
import com.fennovel.app.yunche.activity.SelectDeviceActivity;
import com.fennovel.app.yunche.activity.UnbindDeviceActicity;
import com.fennovel.app.yunche.activity.VehicleNameActivity;
import com.fennovel.app.yunche.activity.VehicleNameEditActivity;
import com.fennovel.app.yunche.activity.VehicleSettingActivity;
import com.fennovel.app.yunche.activity.VibrateSettingActivity;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Scanner;
import java.util.Set;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VehicleScreensTest extends ScreenTestBase {

    @Test
    public void vehicleInformationEditedIsShownWhenTheScreenOpensAgain() {
        VehicleNameActivity info = open(VehicleNameActivity.class);
        until(() -> text(info, R.id.tvCarName).length() > 0);
        assertEquals(str(device(), "vehicleName"), text(info, R.id.tvCarName));

        click(info.getNavigation().getRightIv());
        VehicleNameEditActivity edit = follow(info, VehicleNameEditActivity.class);
        assertEquals(str(device(), "plateNum"), text(edit, R.id.etCarCard));
        type(edit, R.id.etCarName, "Blue scooter");
        type(edit, R.id.etCarColor, "blue");
        click(edit.findViewById(R.id.btvSave));
        until(edit::isFinishing);

        assertTrue(edit.isFinishing());
        assertEquals("Blue scooter", str(device(), "vehicleName"));
        VehicleNameActivity again = open(VehicleNameActivity.class);
        until(() -> text(again, R.id.tvCarName).length() > 0);
        assertEquals("Blue scooter", text(again, R.id.tvCarName));
        assertEquals("blue", text(again, R.id.tvCarColor));
    }

    @Test
    public void settingsMenuOpensEachScreenForTheVehicle() {
        VehicleSettingActivity settings = open(VehicleSettingActivity.class);
        click(settings.findViewById(R.id.llVehicle));
        assertEquals(IMEI, follow(settings, VehicleNameActivity.class).getIntent().getStringExtra("imei"));
        click(settings.findViewById(R.id.llAutoLock));
        assertEquals(IMEI, follow(settings, AutoLockActivity.class).getIntent().getStringExtra("imei"));
        click(settings.findViewById(R.id.llVibrate));
        assertEquals(IMEI, follow(settings, VibrateSettingActivity.class).getIntent().getStringExtra("imei"));
    }

    @Test
    public void lockModeChosenIsSavedAndMarkedAgain() {
        AutoLockActivity lock = open(AutoLockActivity.class);
        until(() -> ((ImageView) lock.findViewById(R.id.ivAuto)).getDrawable() != null);
        click(lock.findViewById(R.id.flHand));
        until(() -> "1".equals(str(device(), "startupType")));
        assertEquals("1", str(device(), "startupType"));

        AutoLockActivity again = open(AutoLockActivity.class);
        until(() -> ((ImageView) again.findViewById(R.id.ivHand)).getDrawable() != null);
        assertNotNull(((ImageView) again.findViewById(R.id.ivHand)).getDrawable());
        assertNull(((ImageView) again.findViewById(R.id.ivAuto)).getDrawable());
        click(again.findViewById(R.id.flAuto));
        until(() -> "0".equals(str(device(), "startupType")));
        assertEquals("0", str(device(), "startupType"));
    }

    @Test
    public void vibrationLevelChosenIsSavedAndMarkedAgain() {
        VibrateSettingActivity vibrate = open(VibrateSettingActivity.class);
        until(() -> text(vibrate, R.id.tv3).length() > 0);
        assertEquals("高灵敏度", text(vibrate, R.id.tv3));
        click(vibrate.findViewById(R.id.view3));
        until(vibrate::isFinishing);

        assertTrue(vibrate.isFinishing());
        assertEquals("3", str(device(), "sensorValue"));
        VibrateSettingActivity again = open(VibrateSettingActivity.class);
        until(() -> ((ImageView) again.findViewById(R.id.iv3)).getDrawable() != null);
        assertNotNull(((ImageView) again.findViewById(R.id.iv3)).getDrawable());
        assertNull(((ImageView) again.findViewById(R.id.iv1)).getDrawable());
    }

    @Test
    public void devicesPickedForAFenceAreSavedWithIt() {
        JsonObject fence = server.getStore().first("fences", "geonId", "501");
        GEOBean bean = new GEOBean();
        bean.geonId = "501";
        bean.geoname = "School";
        bean.scale = "16";
        bean.geom = str(fence, "geom");
        bean.alertType = "all";
        Intent intent = new Intent().putExtra("shouldEdit", true).putExtra("geobean", bean)
                .putStringArrayListExtra("imeis", new ArrayList<String>());
        SelectDeviceActivity select = open(SelectDeviceActivity.class, intent);
        ListView list = select.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 0);
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (IMEI.equals(((com.fennovel.app.entitys.Device) list.getAdapter().getItem(i)).imei)) {
                row = i;
            }
        }
        list.performItemClick(null, row, row);
        click(select.findViewById(R.id.btSubmit));
        until(select::isFinishing);

        assertTrue(select.isFinishing());
        assertEquals(IMEI, str(server.getStore().first("fences", "geonId", "501"), "imeis"));
    }

    @Test
    public void unboundDeviceLeavesTheListAndTheAccount() {
        JsonObject spare = new JsonObject();
        spare.addProperty("imei", "868120000000099");
        spare.addProperty("vehicleName", "Spare bike");
        spare.addProperty("userId", "1001");
        server.getStore().add("devices", spare);
        UnbindDeviceActicity unbind = open(UnbindDeviceActicity.class, new Intent());
        ListView list = unbind.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 0);
        int count = list.getAdapter().getCount();
        int row = 0;
        while (!"868120000000099".equals(((com.fennovel.app.entitys.Device) list.getAdapter().getItem(row)).imei)) {
            row++;
        }
        list.getAdapter().getView(row, null, list).findViewById(R.id.tvUnbind).performClick();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.views_ok));
        until(() -> list.getAdapter().getCount() == count - 1);

        assertEquals(count - 1, list.getAdapter().getCount());
        assertEquals("", Store.str(server.getStore().first("devices", "imei", "868120000000099"), "userId"));
    }

    private static String read(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The SIM rows open the signed page: served, it reads its query after "#" and asks for the SIM list. */
    @Test
    public void fluxListShowsTheSimsAndOpensTheSignedPage() throws Exception {
        QeryFluxActivity flux = open(QeryFluxActivity.class, new Intent());
        ListView list = ((PullToRefreshListView) flux.findViewById(R.id.common_listview)).getRefreshableView();
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        assertTrue(AppStart.visibleTexts(flux).contains(str(device(), "sim")));

        list.performItemClick(null, 1, 1);
        MyWebViewActivity page = follow(flux, MyWebViewActivity.class);
        String url = shadowOf((android.webkit.WebView) page.findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains("Flowquery/?accessToken=seed-session-1001&sign="));
        assertFalse(url.contains("sign=&"));
        assertEquals("流量查询", page.getNavigation().getNavTitleView().getText().toString());
        assertTrue(read(url).contains("location.hash"));
        String query = url.substring(url.indexOf('?', url.indexOf('#')) + 1).replace(" ", "%20");
        assertTrue(read(Constant.API_HOST + "api?" + query).contains("\"sim\":\"" + str(device(), "sim") + "\""));
    }

    /** A fleet longer than a page: pulled up, the list goes on with the next vehicles, none twice. */
    @Test
    public void fluxListPulledUpAddsTheNextPageOnce() {
        for (int i = 0; i < 10; i++) {
            JsonObject car = device().deepCopy();
            car.addProperty("imei", "8681200000001" + (10 + i));
            server.getStore().add("devices", car);
        }
        QeryFluxActivity flux = open(QeryFluxActivity.class, new Intent());
        PullToRefreshListView pull = flux.findViewById(R.id.common_listview);
        ListView list = pull.getRefreshableView();
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        list.setSelection(list.getCount() - 1);
        AppStart.idle();
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 400, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 100, 0));
        pull.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 100, 0));
        until(() -> !pull.isRefreshing());
        Set<String> imeis = new HashSet<>();
        for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
            assertTrue(imeis.add(((Device) list.getAdapter().getItem(i)).imei));
        }
        assertEquals(12, imeis.size());
    }
}
