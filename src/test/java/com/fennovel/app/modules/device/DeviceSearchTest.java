package com.fennovel.app.modules.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.fennovel.app.MainApplication;
import com.fennovel.app.R;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.views.LoadingView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Search by IMEI on the device search screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

    @Before
    public void setUp() throws Exception {
        SeededUser.signIn();
    }

    /** Types the keyword, taps search and opens the result screen the search starts. */
    private Activity search(String pKeyWord) {
        Activity vSearch = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        ((EditText) vSearch.findViewById(R.id.common_search_text)).setText(pKeyWord);
        vSearch.findViewById(R.id.common_search_button).performClick();
        Intent vNext = shadowOf(vSearch).getNextStartedActivity();
        assertEquals(DeviceSearchResultActivity.class.getName(), vNext.getComponent().getClassName());
        Activity vResult = Robolectric.buildActivity(DeviceSearchResultActivity.class, vNext).setup().get();
        LoadingView vLoading = (LoadingView) vResult.findViewById(R.id.common_loadingview);
        SeededUser.waitFor(() -> vLoading.getVisibility() != View.VISIBLE
                || !vLoading.getText().equals(vResult.getString(R.string.loading_view_loading)));
        return vResult;
    }

    @Test
    public void searchFindsTheDeviceByImeiAndNoneForAWrongOne() {
        Activity vFound = search("868120000000022");
        List<String> vTexts = AppStart.visibleTexts(vFound);
        assertTrue(vTexts.toString(), vTexts.contains("Delivery van"));
        assertTrue(vTexts.toString(), vTexts.contains("IMEI:868120000000022"));
        assertFalse(vTexts.toString(), vTexts.contains("Family car"));

        Activity vNone = search("999999999999999");
        LoadingView vEmpty = (LoadingView) vNone.findViewById(R.id.common_loadingview);
        assertEquals(View.VISIBLE, vEmpty.getVisibility());
        assertEquals(vNone.getString(R.string.loading_view_no_data), vEmpty.getText());
        assertFalse(AppStart.visibleTexts(vNone).contains("Delivery van"));
    }

    /** The result screen, once closed, is let go of: the search screen under it is again the app's last. */
    @Test
    public void aClosedResultScreenIsLetGo() {
        Activity vSearch = Robolectric.buildActivity(DeviceSearchActivity.class).setup().get();
        Robolectric.buildActivity(DeviceSearchResultActivity.class, new Intent().putExtra("KeyWord", "868120000000022"))
                .setup().pause().stop().destroy();
        assertSame(vSearch, MainApplication.getInstance().getLastActivity());
    }
}
