package com.fennovel.app.yunche;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.yunche.activity.AfterSaleActivity;
import com.fennovel.app.yunche.activity.ChangePassWordActivity;
import com.fennovel.app.yunche.activity.FeedBackActivity;
import com.fennovel.app.yunche.activity.FeedBackTypeActivity;
import com.fennovel.app.yunche.activity.LostCarHistory1Activity;
import com.fennovel.app.yunche.activity.LostCarHistory2Activity;
import com.fennovel.app.yunche.activity.MyWebViewActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedActivity;
import com.fennovel.app.yunche.activity.ReportCarLosedStep1Activity;
import com.fennovel.app.yunche.activity.ReportCarLosedStep2Activity;
import com.fennovel.app.yunche.entity.ReportResponse;
import com.fennovel.app.yunche.fragment.ServiceFragment;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest extends ScreenTestBase {

    private static Button button(View root, String text) {
        if (root instanceof Button && text.equals(((Button) root).getText().toString())) {
            return (Button) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = button(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (counted as the screen counts them) of the report numbered `number`. */
    private static int row(LostCarHistory1Activity history, String number) {
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.common_listview)).getRefreshableView();
        until(() -> list.getAdapter().getCount() > list.getHeaderViewsCount());
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            if (number.equals("挂失编号:" + ((ReportResponse) list.getAdapter().getItem(i)).getId())) {
                return i;
            }
        }
        throw new AssertionError(number + " is not listed");
    }

    private static ReportResponse listed(LostCarHistory1Activity history, String number) {
        ListView list = ((PullToRefreshListView) history.findViewById(R.id.common_listview)).getRefreshableView();
        return (ReportResponse) list.getAdapter().getItem(row(history, number));
    }

    @Test
    public void serviceMenuOpensItsScreens() {
        org.robolectric.android.controller.ActivityController<FragmentActivity> hosting =
                Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity host = hosting.get();
        FrameLayout frame = new FrameLayout(host);
        frame.setId(R.id.webView);
        host.setContentView(frame);
        ServiceFragment menu = new ServiceFragment();
        host.getSupportFragmentManager().beginTransaction().add(R.id.webView, menu).commitNow();
        AppStart.idle();

        menu.getView().findViewById(R.id.ivQuestion).performClick();
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(MyWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("常见问题", page.getStringExtra("title"));
        assertTrue(page.getStringExtra("url").contains("commonproblem/?accessToken=seed-session-1001&sign="));
        menu.getView().findViewById(R.id.ivLosted).performClick();
        assertEquals(ReportCarLosedActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        hosting.pause().stop().destroy();
    }

    @Test
    public void afterSaleShowsTheServiceContactAndDialsIt() {
        AfterSaleActivity sale = open(AfterSaleActivity.class, new Intent());
        until(() -> text(sale, R.id.tvPhoneNumber1).length() > 0);
        assertEquals("联系人:Wang Fang", text(sale, R.id.tvConnectionPeople));
        assertEquals("400-800-1234", text(sale, R.id.tvPhoneNumber1));

        click(sale.findViewById(R.id.ivCallPhone1));
        Intent dial = shadowOf(sale).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:400-800-1234", dial.getDataString());
    }

    /** Picks the photo at `path` in the form's picker (an add-photo slot, then the gallery's answer). */
    private static void pick(Activity form, String path) {
        ImageItem photo = new ImageItem();
        photo.path = path;
        ImagePicker.getInstance().addSelectedImageItem(photo);
        click(form.findViewById(R.id.ivAddImage1));
        Intent pick = shadowOf(form).getNextStartedActivity();
        ImageGridActivity gallery = Robolectric.buildActivity(ImageGridActivity.class, pick).setup().get();
        shadowOf(form).receiveResult(pick, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        AppStart.idle();
    }

    @Test
    public void feedbackOfAChosenTypeIsStoredWithItsPhoto() throws Exception {
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lock.jpg");
        byte[] bytes = "the lock in the rain".getBytes(StandardCharsets.UTF_8);
        Files.write(photo.toPath(), bytes);
        FeedBackTypeActivity types = open(FeedBackTypeActivity.class, new Intent());
        ListView list = types.findViewById(R.id.listView);
        until(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        list.performItemClick(null, 1, 1);
        FeedBackActivity form = follow(types, FeedBackActivity.class);
        type(form, R.id.etContent, "The lock does not answer in the rain");
        type(form, R.id.etPhoneNum, "13800138000");
        pick(form, photo.getPath());
        click(form.findViewById(R.id.btSubmit));
        until(form::isFinishing);

        assertTrue(form.isFinishing());
        JsonObject stored = server.getStore().first("feedback", "content", "The lock does not answer in the rain");
        assertEquals("2", str(stored, "typeId"));
        assertEquals("13800138000", str(stored, "phone"));
        try (InputStream served = new URL(str(stored, "imageUrl")).openStream()) {
            assertArrayEquals(bytes, served.readAllBytes());
        }
    }

    @Test
    public void emptyFeedbackIsRefusedAndNotSent() {
        int before = server.getStore().all("feedback").size();
        FeedBackActivity form = open(FeedBackActivity.class, new Intent().putExtra("typeId", "1"));
        click(form.findViewById(R.id.btSubmit));

        assertEquals("请输入反馈的内容", ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertEquals(before, server.getStore().all("feedback").size());
    }

    @Test
    public void aPhotoThatCannotBeUploadedIsReportedAndNothingIsSent() {
        int before = server.getStore().all("feedback").size();
        ChangePassWordActivity form = open(ChangePassWordActivity.class, new Intent().putExtra("typeId", "3"));
        pick(form, new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg").getPath());
        type(form, R.id.etContent, "The photo was deleted before sending");
        click(form.findViewById(R.id.btSubmit));
        until(() -> "图片上传失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

        assertEquals("图片上传失败，请重试", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(before, server.getStore().all("feedback").size());
    }

    @Test
    public void pickedPhotoFillsASlotUntilDeleted() {
        ChangePassWordActivity form = open(ChangePassWordActivity.class, new Intent().putExtra("typeId", "3"));
        pick(form, "/sdcard/DCIM/wheel.jpg");

        assertEquals("1/4张", text(form, R.id.tvCurrentImageNum));
        assertEquals(View.VISIBLE, form.findViewById(R.id.ivDelete1).getVisibility());
        click(form.findViewById(R.id.ivDelete1));
        assertEquals("0/4张", text(form, R.id.tvCurrentImageNum));
        type(form, R.id.etContent, "Photo removed, text only");
        click(form.findViewById(R.id.btSubmit));
        until(form::isFinishing);
        assertTrue(form.isFinishing());
        assertEquals("3", str(server.getStore().first("feedback", "content", "Photo removed, text only"), "typeId"));
    }

    @Test
    public void carPickedForTheLossReportStaysWhenThePickerIsCancelled() {
        ReportCarLosedStep1Activity step1 = open(ReportCarLosedStep1Activity.class, new Intent());
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(step1.findViewById(R.id.viewImei));
        Button submit = button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        ((NumberPicker) ((ViewGroup) submit.getParent().getParent()).getChildAt(1)).setValue(1);
        click(submit);
        assertEquals("IMEI:868120000000022", text(step1, R.id.tvImei));

        click(step1.findViewById(R.id.viewImei));
        click(button(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消"));
        assertEquals("IMEI:868120000000022", text(step1, R.id.tvImei));
    }

    @Test
    public void carReportedLostIsListedAndCanBeRevoked() {
        ReportCarLosedActivity lost = open(ReportCarLosedActivity.class, new Intent());
        click(lost.findViewById(R.id.view1));
        ReportCarLosedStep1Activity step1 = follow(lost, ReportCarLosedStep1Activity.class);
        until(() -> !ShadowDialog.getLatestDialog().isShowing());
        click(step1.findViewById(R.id.viewImei));
        Dialog picker = ShadowDialog.getLatestDialog();
        click(button(picker.getWindow().getDecorView(), "确定"));
        assertEquals("IMEI:" + IMEI, text(step1, R.id.tvImei));
        click(step1.findViewById(R.id.btSubmit));
        until(() -> shadowOf(step1).peekNextStartedActivity() != null);
        ReportCarLosedStep2Activity step2 = follow(step1, ReportCarLosedStep2Activity.class);
        assertEquals("挂失中", text(step2, R.id.tvCarStatus));
        String number = text(step2, R.id.tvReportNumber);

        click(lost.findViewById(R.id.view2));
        LostCarHistory1Activity history = follow(lost, LostCarHistory1Activity.class);
        assertEquals("1", listed(history, number).getStatus());
        int row = row(history, number);
        ((PullToRefreshListView) history.findViewById(R.id.common_listview)).getRefreshableView()
                .performItemClick(null, row, row);
        LostCarHistory2Activity detail = follow(history, LostCarHistory2Activity.class);
        assertEquals(number.replace(":", "："), text(detail, R.id.tvReportNumber));
        click(detail.findViewById(R.id.btSubmit));
        until(() -> "已撤销".equals(text(detail, R.id.tvCarStatus)));

        assertEquals("已撤销", text(detail, R.id.tvCarStatus));
        assertEquals(View.GONE, detail.findViewById(R.id.btSubmit).getVisibility());
        assertEquals("0", listed(open(LostCarHistory1Activity.class, new Intent()), number).getStatus());
    }
}
