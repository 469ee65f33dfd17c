package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.GlobalData;
import com.fennovel.app.R;
import com.fennovel.app.common.LanguageUtil;
import com.fennovel.app.entitys.MessageEntity;
import com.fennovel.app.modules.misc.db.dao.MessageCenterDao;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The recordings screen keeps the recording commands it sent in its own database
 * (MessageCenterDao): listed beside the server's recordings when the screen opens again.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordCommandCacheTest {
    private static final Intent RECORDS = new Intent().putExtra("imei", MapAndMediaScreensTest.CAR)
            .putExtra("mctype", "ET500").putExtra("isSetTime", "1");

    @Before
    public void setUp() {
        SeededUser.launch();
    }

    /** A recording command sent is listed, with its outcome, when the screen opens again; deleted there, it stays gone. */
    @Test
    public void aSentCommandIsKeptUntilDeleted() {
        DeviceRecordActivity vRecords = open();
        int vServerRows = rows(vRecords);
        vRecords.findViewById(R.id.bt_send).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.time_select_complete).performClick();
        AppStart.idle();

        DeviceRecordActivity vAgain = open();
        assertEquals(vServerRows + 1, rows(vAgain));
        String vSent = LanguageUtil.getInstance().getString("record_send_successful");
        ListView vList = list(vAgain);
        int vAt = 0;
        while (((MessageEntity) vList.getAdapter().getItem(vAt)) == null
                || ((MessageEntity) vList.getAdapter().getItem(vAt)).getStype() != 1) {
            vAt++;
        }
        vList.setSelection(vAt);
        AppStart.idle();
        View vCommand = vList.getChildAt(vAt - vList.getFirstVisiblePosition());
        TextView vText = vCommand.findViewById(R.id.device_record_item_command);
        assertEquals(vSent, vText.getText().toString());

        vAgain.getNavigation().getRightIv().performClick();
        vCommand.findViewById(R.id.device_record_item_cb).performClick();
        vAgain.findViewById(R.id.tv_delete).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppStart.idle();
        assertEquals(vServerRows, rows(vAgain));
        assertEquals(vServerRows, rows(open()));
    }

    /** A recording kept with its download address is listed with that address (playing it downloads from there). */
    @Test
    public void aKeptRecordingKeepsItsDownloadAddress() {
        MessageEntity vKept = new MessageEntity();
        vKept.setUsername(GlobalData.getUser().loginUser);
        vKept.setDevice(MapAndMediaScreensTest.CAR);
        vKept.setTimestamps(1797500000000L);
        vKept.setFname("r-9.amr");
        vKept.setDownloadRUL("http://app.tracker-cloud.example/record/r-9.amr");
        MessageCenterDao vDao = MessageCenterDao.getInstance(RuntimeEnvironment.getApplication());
        vDao.add(vKept);
        try {
            ListView vList = list(open());
            String vAddress = null;
            for (int i = 0; i < vList.getAdapter().getCount(); i++) {
                MessageEntity vRow = (MessageEntity) vList.getAdapter().getItem(i);
                if (vRow != null && vRow.getTimestamps() == vKept.getTimestamps()) {
                    vAddress = vRow.getDownloadRUL();
                }
            }
            assertEquals(vKept.getDownloadRUL(), vAddress);
        } finally {
            vDao.delete(vKept.getUsername(), vKept.getDevice(), vKept.getStype(), vKept.getTimestamps());
        }
    }

    private static DeviceRecordActivity open() {
        DeviceRecordActivity vRecords = Robolectric.buildActivity(DeviceRecordActivity.class, RECORDS).setup().get();
        AppStart.idle();
        return vRecords;
    }

    private static ListView list(Activity pActivity) {
        return ((PullToRefreshListView) pActivity.findViewById(R.id.common_listview)).getRefreshableView();
    }

    /** The rows listed, less the pull-to-refresh header and footer. */
    private static int rows(Activity pActivity) {
        ListView vList = list(pActivity);
        return vList.getAdapter().getCount() - vList.getHeaderViewsCount() - vList.getFooterViewsCount();
    }
}
