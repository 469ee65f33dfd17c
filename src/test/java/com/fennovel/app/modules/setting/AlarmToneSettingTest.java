package com.fennovel.app.modules.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AlarmToneSettingTest {

    /** A tone picked in the message settings' tone list is saved, and marked in the list when the screen opens again. */
    @Test
    public void tonePickedIsSavedAndMarkedAgain() throws IOException {
        StubServer vServer = StandIn.start();
        SeededUser.signIn();
        try {
            Activity vFirst = open();
            ListView vTones = openTones(vFirst);
            assertEquals(Color.parseColor("#3e99ff"), toneRow(vTones, 0).getCurrentTextColor()); // the seed's default tone
            // Robolectric's media player plays only sources it is told of: the tone's raw file, as a phone has it
            Uri vTone = Uri.parse("android.resource://" + vFirst.getPackageName() + "/" + R.raw.ordinary_3);
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(vFirst, vTone), new ShadowMediaPlayer.MediaInfo(1000, 0));
            vTones.performItemClick(vTones.getChildAt(2), 2, 0);
            AppStart.idle();
            assertEquals("提示音3", vServer.getStore().first("configures", "userId", "1001").get("promptTone").getAsString());

            Activity vAgain = open();
            assertEquals("提示音2", ((TextView) vAgain.findViewById(R.id.current_alarm_tone)).getText().toString());
            ListView vAgainTones = openTones(vAgain);
            assertEquals(Color.parseColor("#3e99ff"), toneRow(vAgainTones, 2).getCurrentTextColor());
            assertEquals(Color.parseColor("#7d7d7d"), toneRow(vAgainTones, 0).getCurrentTextColor());
        } finally {
            vServer.getStore().first("configures", "userId", "1001").addProperty("promptTone", "0");
        }
    }

    private static Activity open() {
        Activity vActivity = Robolectric.buildActivity(MessageSettingActivity.class).setup().get();
        AppStart.idle();
        return vActivity;
    }

    private static ListView openTones(Activity pActivity) {
        pActivity.findViewById(R.id.common_msg_alarm_tone_layout).performClick();
        Dialog vDialog = ShadowDialog.getLatestDialog();
        ListView vTones = (ListView) vDialog.findViewById(R.id.prompt_tone_list);
        vTones.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        vTones.layout(0, 0, 480, 1000);
        assertEquals(3, vTones.getChildCount());
        return vTones;
    }

    private static TextView toneRow(ListView pTones, int pIndex) {
        return (TextView) pTones.getChildAt(pIndex).findViewById(R.id.alarm_tone_name);
    }
}
