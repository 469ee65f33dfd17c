package com.fennovel.app.modules.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;
import android.widget.EditText;

import com.fennovel.app.R;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class OpinionActivityTest {

    /** Feedback with two categories ticked reaches the server with their indices, and the form closes. */
    @Test
    public void sentFeedbackIsStored() {
        StubServer vServer = StandIn.start();
        SeededUser.signIn();
        Activity vActivity = Robolectric.buildActivity(OpinionActivity.class).setup().get();
        ((CheckBox) vActivity.findViewById(R.id.user_opinion_list_item_in)).setChecked(true);
        ((CheckBox) vActivity.findViewById(R.id.device_list_item_5)).setChecked(true);
        ((EditText) vActivity.findViewById(R.id.user_option_content)).setText("The map is slow to load");
        ((EditText) vActivity.findViewById(R.id.user_option_phone)).setText("13800138000");
        vActivity.findViewById(R.id.bt_submit).performClick();
        AppStart.idle();

        JsonObject vStored = vServer.getStore().first("feedback", "content", "The map is slow to load");
        assertEquals("1,7", vStored.get("type").getAsString());
        assertEquals("13800138000", vStored.get("phone").getAsString());
        assertTrue(vActivity.isFinishing());
    }
}
