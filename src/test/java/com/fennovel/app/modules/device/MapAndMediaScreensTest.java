package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.webkit.WebView;

import com.fennovel.app.R;
import com.fennovel.app.entitys.Device;
import com.fennovel.app.entitys.GEOBean;
import com.fennovel.app.entitys.PackageModel;
import com.fennovel.app.entitys.Segment;
import com.fennovel.app.entitys.Track;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.LoadingView;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

/**
 * The map and media screens of a device against the server stand-in: a day's track played back,
 * fences added and deleted, the route calendar, recordings.
 */
@RunWith(RobolectricTestRunner.class)
public class MapAndMediaScreensTest {
    static final String CARD = "868120000000011";
    static final String CAR = "868120000000021";

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    /** Adds a fence from the manager's add button, finds it listed, deletes it, and it is gone. */
    @Test
    public void aFenceAddedIsListedAndThenDeleted() {
        FenceManagerActivity vManager = Robolectric.buildActivity(FenceManagerActivity.class,
                new Intent().putExtra("imei", CARD)).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(vManager).contains("School"));

        vManager.getNavigation().getRightIv().performClick();
        Intent vAdd = shadowOf(vManager).getNextStartedActivity();
        FenceAddOrEditActivity vEditor = Robolectric.buildActivity(FenceAddOrEditActivity.class, vAdd).setup().get();
        ((EditText) vEditor.findViewById(R.id.fence_name)).setText("Park");
        vEditor.findViewById(R.id.fence_save).performClick();
        AppStart.idle();
        assertEquals(99, shadowOf(vEditor).getResultCode());

        shadowOf(vManager).receiveResult(vAdd, 99, null);
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(vManager).toString(), AppStart.visibleTexts(vManager).contains("Park"));

        ListView vList = ((PullToRefreshListView) vManager.findViewById(R.id.common_listview)).getRefreshableView();
        for (int i = 0; i < vList.getChildCount(); i++) {
            View vItem = vList.getChildAt(i);
            TextView vName = vItem.findViewById(R.id.tvFenceName);
            if (vName != null && "Park".contentEquals(vName.getText())) {
                vItem.findViewById(R.id.viewDelete).performClick();
            }
        }
        Dialog vConfirm = ShadowDialog.getLatestDialog();
        vConfirm.findViewById(R.id.views_ok).performClick();
        AppStart.idle();
        assertFalse(AppStart.visibleTexts(vManager).contains("Park"));
        assertTrue(AppStart.visibleTexts(vManager).contains("School"));
    }

    private static String day(int pOffset, String pPattern) {
        return LocalDate.now().plusDays(pOffset).format(DateTimeFormatter.ofPattern(pPattern));
    }

    /** A day's track, opened as the history list does, plays through its points in their order. */
    @Test
    public void aDaysTrackPlaysThroughItsPointsInOrder() {
        DevicePointActivity vPoints = Robolectric.buildActivity(DevicePointActivity.class, new Intent()
                .putExtra("imei", CARD).putExtra("devicename", "Xiao Ming").putExtra("icon", "")
                .putExtra("tripflag", "0").putExtra("isobd", "0").putExtra("atDay", day(-1, "yyyy-MM-dd"))).setup().get();
        AppStart.idle();
        AppStart.idle();
        List<String> vExpected = new ArrayList<>();
        for (Track vTrack : DevicePointActivity.mTracks) {
            String[] vTime = vTrack.gpsTime.split(" ")[1].split(":");
            vExpected.add(vTime[0] + "时" + vTime[1] + "分" + vTime[2] + "秒");
        }
        assertEquals(8, vExpected.size());

        vPoints.findViewById(R.id.play).performClick();
        TextView vTime = vPoints.findViewById(R.id.tvTime);
        List<String> vShown = new ArrayList<>();
        for (int i = 0; i < 20 && ((CheckBox) vPoints.findViewById(R.id.play)).isChecked(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            String vText = vTime.getText().toString();
            if (vShown.isEmpty() || !vShown.get(vShown.size() - 1).equals(vText)) {
                vShown.add(vText);
            }
        }
        assertEquals(vExpected, vShown);
    }

    /** The route calendar, turned to this month by its today button, marks its days with trips (the last three). */
    @Test
    public void theCalendarMarksTheDaysWithMileage() {
        BaseActivity vCalendar = Robolectric.buildActivity(CalendarActivity.class,
                new Intent().putExtra("device_imei", CARD)).setup().get();
        AppStart.idle();
        vCalendar.getNavigation().getRightButton().performClick();
        AppStart.idle();
        Set<Object> vMarked = new HashSet<>();
        collectMarked(vCalendar.getWindow().getDecorView(), vMarked);
        Set<Object> vExpected = new HashSet<>();
        for (int i = -2; i <= 0; i++) {
            if (day(i, "yyyy-M").equals(day(0, "yyyy-M"))) {
                vExpected.add(day(i, "yyyy-M-d"));
            }
        }
        assertEquals(vExpected, vMarked);
    }

    private static void collectMarked(View pView, Set<Object> pMarked) {
        View vMark = pView.findViewById(R.id.device_routeDate);
        if (pView.getId() == R.id.calendar_parent && vMark.getVisibility() == View.VISIBLE
                && pView.findViewById(R.id.calendar_day).getTag().toString().startsWith(day(0, "yyyy-M-"))) {
            pMarked.add(pView.findViewById(R.id.calendar_day).getTag());
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                collectMarked(((ViewGroup) pView).getChildAt(i), pMarked);
            }
        }
    }

    /** The trips list shows the recent trips; a day picked without trips shows the no-data view. */
    @Test
    public void aDayWithoutTripsShowsNoData() {
        Activity vRoutes = Robolectric.buildActivity(DeviceRouteActivity.class, new Intent()
                .putExtra("imei", CARD).putExtra("devicename", "Xiao Ming").putExtra("icon", "")).setup().get();
        AppStart.idle();
        LoadingView vEmpty = vRoutes.findViewById(R.id.common_loadingview);
        assertEquals(View.GONE, vEmpty.getVisibility());

        vRoutes.getWindow().getDecorView().findViewWithTag(day(-4, "yyyy-M-d")).performClick();
        AppStart.idle();
        assertEquals(View.VISIBLE, vEmpty.getVisibility());
        assertEquals(vRoutes.getString(R.string.loading_view_no_data), vEmpty.getText());
    }

    /** The web track page opens its points view and toggles to its line view, each at the host's single-slash path. */
    @Test
    public void theWebTrackPagesLoadWithoutADoubledSlash() {
        Activity vWeb = Robolectric.buildActivity(DevicePointWebActivity.class, new Intent()
                .putExtra("imei", CARD).putExtra("devicename", "Xiao Ming").putExtra("icon", "")
                .putExtra("tripflag", "0")).setup().get();
        WebView vView = vWeb.findViewById(R.id.device_point_webview);
        String vHost = com.fennovel.app.utils.Constant.API_HOST;
        assertTrue(shadowOf(vView).getLastLoadedUrl(), shadowOf(vView).getLastLoadedUrl().startsWith(vHost + "api/trajectory_track?"));
        ((ViewGroup) vWeb.findViewById(R.id.views_nav_right_extra)).getChildAt(0).performClick();
        assertTrue(shadowOf(vView).getLastLoadedUrl(), shadowOf(vView).getLastLoadedUrl().startsWith(vHost + "api/trajectory?"));
    }

    /** A trip tapped in the trips list opens its track on the map; the web page's track opens with the same trip. */
    @Test
    public void aTripOpensItsTrackScreens() {
        Activity vRoutes = Robolectric.buildActivity(DeviceRouteActivity.class, new Intent()
                .putExtra("imei", CARD).putExtra("devicename", "Xiao Ming").putExtra("icon", "")).setup().get();
        AppStart.idle();
        Intent vOpened = openFirstTrip(vRoutes);
        Segment vTrip = (Segment) vOpened.getSerializableExtra("segment");

        Activity vCheck = AppStart.start(vOpened);
        assertTrue(AppStart.visibleTexts(vCheck).toString(), AppStart.visibleTexts(vCheck).contains(vTrip.startTime));
        Activity vWeb = AppStart.start(new Intent(vOpened).setClass(vRoutes, DeviceCheckWebActivity.class));
        assertTrue(shadowOf((WebView) vWeb.findViewById(R.id.device_check_webview)).getLastLoadedUrl().contains("/api/trajectory"));
    }

    /** Opened for an OBD car, the trips list's summary shows the totals the server sends for the day picked; a trip opens its OBD track. */
    @Test
    public void anObdCarsDayShowsItsTotals() {
        Activity vRoutes = Robolectric.buildActivity(DeviceRouteActivity.class, new Intent()
                .putExtra("imei", CAR).putExtra("devicename", "Family car").putExtra("icon", "car")
                .putExtra("isobd", true)).setup().get();
        AppStart.idle();
        vRoutes.getWindow().getDecorView().findViewWithTag(day(0, "yyyy-M-d")).performClick();
        AppStart.idle();
        assertEquals(View.VISIBLE, vRoutes.findViewById(R.id.route_obd_title_info_layout).getVisibility());
        assertEquals("行程数\n1", ((TextView) vRoutes.findViewById(R.id.route_obd_title_info1)).getText().toString());
        assertEquals("油耗数\n0.9L", ((TextView) vRoutes.findViewById(R.id.route_obd_title_info4)).getText().toString());
        Activity vCheck = AppStart.start(openFirstTrip(vRoutes));
        assertTrue(AppStart.visibleTexts(vCheck).toString(), AppStart.visibleTexts(vCheck).contains("Family car"));
    }

    /** Taps the first trip of the trips list and returns the intent of the screen it opens. */
    private static Intent openFirstTrip(Activity pRoutes) {
        ListView vList = ((PullToRefreshListView) pRoutes.findViewById(R.id.common_listview)).getRefreshableView();
        int vFirst = vList.getHeaderViewsCount();
        vList.performItemClick(vList.getChildAt(vFirst), vFirst, vList.getItemIdAtPosition(vFirst));
        return shadowOf(pRoutes).getNextStartedActivity();
    }

    /** A recording picked and deleted leaves the list and the server, alone after a clear-all was cancelled. */
    @Test
    public void aRecordingDeletedIsGone() {
        DeviceRecordActivity vRecords = Robolectric.buildActivity(DeviceRecordActivity.class, new Intent()
                .putExtra("imei", CAR).putExtra("mctype", "ET500").putExtra("isSetTime", "1")).setup().get();
        AppStart.idle();
        ListView vList = ((PullToRefreshListView) vRecords.findViewById(R.id.common_listview)).getRefreshableView();
        assertEquals(2, vList.getAdapter().getCount() - vList.getHeaderViewsCount() - vList.getFooterViewsCount());

        vRecords.getNavigation().getRightIv().performClick();
        vRecords.findViewById(R.id.tv_clear).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        CheckBox vFirst = vList.getChildAt(vList.getHeaderViewsCount()).findViewById(R.id.device_record_item_cb);
        vFirst.performClick();
        vRecords.findViewById(R.id.tv_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(1, vList.getAdapter().getCount() - vList.getHeaderViewsCount() - vList.getFooterViewsCount());

        Activity vAgain = Robolectric.buildActivity(DeviceRecordActivity.class, vRecords.getIntent()).setup().get();
        AppStart.idle();
        ListView vListAgain = ((PullToRefreshListView) vAgain.findViewById(R.id.common_listview)).getRefreshableView();
        assertEquals(1, vListAgain.getAdapter().getCount() - vListAgain.getHeaderViewsCount() - vListAgain.getFooterViewsCount());
    }

    /** A photo picked by its day on the media screen and deleted is gone, there and on the server. */
    @Test
    public void aPhotoDeletedIsGone() {
        Intent vIntent = new Intent().putExtra("imei", CAR).putExtra("cameraFlag", true)
                .putExtra("videoFlag", true).putExtra("photoFlag", true);
        MediaPhotographActivity vMedia = Robolectric.buildActivity(MediaPhotographActivity.class, vIntent).setup().get();
        AppStart.idle();
        assertTrue(AppStart.visibleTexts(vMedia).contains("2026-12-15"));

        View vDay = photoDay(vMedia, "2026-12-15");
        GridView vPhotos = vDay.findViewById(R.id.frame_phv);
        vPhotos.getOnItemLongClickListener().onItemLongClick(vPhotos, vPhotos.getChildAt(0), 0, 0);
        AppStart.idle();
        vDay.findViewById(R.id.ck_day_pick).performClick();
        vMedia.findViewById(R.id.tv_delete).performClick();
        AppStart.idle();
        assertFalse(AppStart.visibleTexts(vMedia).contains("2026-12-15"));

        Activity vAgain = Robolectric.buildActivity(MediaPhotographActivity.class, vIntent).setup().get();
        AppStart.idle();
        assertFalse(AppStart.visibleTexts(vAgain).contains("2026-12-15"));
    }

    /** The media screen's row of a day's photos. */
    private static View photoDay(Activity pMedia, String pDay) {
        ListView vDays = ((PullToRefreshListView) pMedia.findViewById(R.id.list_view)).getRefreshableView();
        for (int i = 0; i < vDays.getChildCount(); i++) {
            TextView vTime = vDays.getChildAt(i).findViewById(R.id.frame_tv_time);
            if (vTime != null && pDay.contentEquals(vTime.getText())) {
                return vDays.getChildAt(i);
            }
        }
        throw new AssertionError(pDay + " not listed");
    }

    /** The fence list opened from the home menu: switching a fence's entry alarm is sent and kept by the server. */
    @Test
    public void aFencesEntryAlarmSwitchedIsKept() {
        Activity vFences = openFences();
        CheckBox vIn = fenceRow(vFences, "School").findViewById(R.id.cbFenceIn);
        boolean vWas = vIn.isChecked();
        vIn.performClick();
        AppStart.idle();

        Activity vAgain = openFences();
        assertEquals(!vWas, ((CheckBox) fenceRow(vAgain, "School").findViewById(R.id.cbFenceIn)).isChecked());
    }

    /** A fence switched twice, the first change accepted and the second refused, goes back to the first change. */
    @Test
    public void aRefusedFenceChangeGoesBackToTheAcceptedOne() {
        FenceApplyActivity vFences = openFences();
        CheckBox vIn = fenceRow(vFences, "School").findViewById(R.id.cbFenceIn);
        CheckBox vOut = fenceRow(vFences, "School").findViewById(R.id.cbFenceOut);
        boolean vInWas = vIn.isChecked();
        boolean vOutWas = vOut.isChecked();
        GEOBean vSchool = null;
        for (GEOBean vBean : vFences.fenceList) {
            vSchool = "School".equals(vBean.geoname) ? vBean : vSchool;
        }
        PackageModel vAnswer = new PackageModel();
        vIn.performClick();
        vAnswer.code = 0;
        vFences.succCallBack(vAnswer, vSchool.geonId, vSchool.alertType, vOutWas, !vInWas);
        vOut.performClick();
        vAnswer.code = 10001;
        vFences.succCallBack(vAnswer, vSchool.geonId, vSchool.alertType, !vOutWas, !vInWas);
        AppStart.idle();

        assertEquals(!vInWas, ((CheckBox) fenceRow(vFences, "School").findViewById(R.id.cbFenceIn)).isChecked());
        assertEquals(vOutWas, ((CheckBox) fenceRow(vFences, "School").findViewById(R.id.cbFenceOut)).isChecked());
    }

    /** The card's fence list, as far as shown. */
    private static FenceApplyActivity openFences() {
        FenceApplyActivity vFences = Robolectric.buildActivity(FenceApplyActivity.class, new Intent()
                .putExtra("imei", CARD).putExtra("ExpireFlag", "1").putExtra("ActivationFlag", "1")).setup().get();
        AppStart.idle();
        return vFences;
    }

    private static View fenceRow(Activity pActivity, String pName) {
        ListView vList = ((PullToRefreshListView) pActivity.findViewById(R.id.common_listview)).getRefreshableView();
        for (int i = 0; i < vList.getChildCount(); i++) {
            TextView vName = vList.getChildAt(i).findViewById(R.id.tvFenceName);
            if (vName != null && pName.contentEquals(vName.getText())) {
                return vList.getChildAt(i);
            }
        }
        throw new AssertionError(pName + " not listed");
    }

    /** Navigation, opened from the device controls, fetches the device's position and shows the distance to it. */
    @Test
    public void navigationShowsTheDistanceToTheDevice() {
        Activity vNavigation = Robolectric.buildActivity(NavigationActivity.class,
                new Intent().putExtra("imei", CAR)).setup().get();
        AppStart.idle();
        TextView vDistance = vNavigation.findViewById(R.id.navigation_distance);
        assertEquals(View.VISIBLE, vNavigation.findViewById(R.id.navigation_layout_bottom).getVisibility());
        assertTrue(vDistance.getText().toString(), vDistance.getText().toString().matches("路线[0-9.]+公里/直线[0-9.]+米"));
    }

    /**
     * A photo, its thumbnail shown on the media screen, tapped and saved from its detail page is
     * downloaded into the media folder under its file name. (Its photo is not the one
     * aPhotoDeletedIsGone deletes.)
     */
    @Test
    public void aPhotoOpenedSavedLandsUnderItsName() {
        MediaPhotographActivity vMedia = openMedia();
        GridView vPhotos = photoDay(vMedia, "2026-12-14").findViewById(R.id.frame_phv);
        ImageView vThumb = vPhotos.getChildAt(0).findViewById(R.id.frame_iv);
        SeededUser.waitFor(() -> vThumb.getDrawable() != null
                && shadowOf(vThumb.getDrawable()).getCreatedFromResId() != R.drawable.frame_default_load_image);
        int vShown = shadowOf(vThumb.getDrawable()).getCreatedFromResId();
        assertTrue("thumbnail: " + vShown, vShown != R.drawable.frame_default_load_image && vShown != R.drawable.frame_load_error_image);
        vPhotos.performItemClick(vPhotos.getChildAt(0), 0, 0);
        Activity vDetail = Robolectric.buildActivity(MediaVideoDetailsActivity.class,
                shadowOf(vMedia).getNextStartedActivity()).setup().get();
        AppStart.idle();

        vDetail.findViewById(R.id.save_image).performClick();
        Robolectric.buildService(com.fennovel.app.utils.yzydownloads.DownLoadService.class, nextDownload()).create().startCommand(0, 1);
        AppStart.idle();
        assertTrue(new java.io.File(com.fennovel.app.common.C.MEDIA_PATH, "photo-2.png").length() > 0);
    }

    /** A photo whose download failed (its part file could not be written) is downloaded again on the next save. */
    @Test
    public void aPhotoWhoseSaveFailedIsSavedAgain() {
        MediaPhotographActivity vMedia = openMedia();
        GridView vPhotos = photoDay(vMedia, "2026-12-14").findViewById(R.id.frame_phv);
        vPhotos.performItemClick(vPhotos.getChildAt(0), 0, 0);
        Activity vDetail = Robolectric.buildActivity(MediaVideoDetailsActivity.class,
                shadowOf(vMedia).getNextStartedActivity()).setup().get();
        AppStart.idle();
        java.io.File vPart = new java.io.File(com.fennovel.app.common.C.MEDIA_PATH, "photo-2.png.temp");
        new java.io.File(com.fennovel.app.common.C.MEDIA_PATH, "photo-2.png").delete();
        assertTrue(vPart.mkdirs());

        vDetail.findViewById(R.id.save_image).performClick();
        Robolectric.buildService(com.fennovel.app.utils.yzydownloads.DownLoadService.class, nextDownload()).create().startCommand(0, 1);
        AppStart.idle();
        assertTrue(vPart.delete());
        vDetail.findViewById(R.id.save_image).performClick();
        Intent vAgain = nextDownload();
        assertNotNull("no second download", vAgain);
        Robolectric.buildService(com.fennovel.app.utils.yzydownloads.DownLoadService.class, vAgain).create().startCommand(0, 1);
        AppStart.idle();
        assertTrue(new java.io.File(com.fennovel.app.common.C.MEDIA_PATH, "photo-2.png").length() > 0);
    }

    /** The car's media screen (photos, videos and camera offered), as far as shown. */
    private static MediaPhotographActivity openMedia() {
        MediaPhotographActivity vMedia = Robolectric.buildActivity(MediaPhotographActivity.class, new Intent()
                .putExtra("imei", CAR).putExtra("cameraFlag", true).putExtra("videoFlag", true)
                .putExtra("photoFlag", true)).setup().get();
        AppStart.idle();
        return vMedia;
    }

    /** The next DownLoadService start the app asked for, or null when there is none. */
    private static Intent nextDownload() {
        Intent vNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (vNext != null && (vNext.getComponent() == null || !vNext.getComponent().getClassName().endsWith(".DownLoadService"))) {
            vNext = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        return vNext;
    }

    /**
     * The track screen, opened from the home foot bar, loads the track page for its device (today's
     * positions) and shows the device's state fetched from the server.
     */
    @Test
    public void theTrackScreenLoadsTheDevicesTrackPage() throws Exception {
        Activity vTrack = Robolectric.buildActivity(DeviceTrackWebActivity.class, new Intent()
                .putExtra("imei", CAR).putExtra("devicename", "Car").putExtra("speedType", "0")
                .putExtra("ActivationFlag", "1").putExtra("ExpireFlag", "1")
                .putExtra("arraylist", new ArrayList<Device>()).putExtra("userid", "1001")).setup().get();
        AppStart.idle();
        String vUrl = shadowOf((android.webkit.WebView) vTrack.findViewById(R.id.device_track_webview)).getLastLoadedUrl();
        assertTrue(vUrl, vUrl.contains("/api/tracking?") && vUrl.endsWith("&imei=" + CAR));
        assertTrue(AppStart.visibleTexts(vTrack).toString(), AppStart.visibleTexts(vTrack).contains("在线10分钟"));
        try (InputStream vIn = new URL(vUrl).openStream()) {
            String vPage = new Scanner(vIn, "UTF-8").useDelimiter("\\A").next();
            assertTrue(vPage, vPage.contains("<tr><td>" + LocalDate.now() + " 08:05:00</td>"));
        }
    }
}
