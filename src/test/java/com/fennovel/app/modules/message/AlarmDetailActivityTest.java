package com.fennovel.app.modules.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.fennovel.app.R;
import com.fennovel.app.modules.device.SeededUser;
import com.fennovel.app.testsupport.AppStart;
import com.fennovel.app.testsupport.StandIn;
import com.fennovel.app.views.pulltorefresh.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlarmDetailActivityTest {

    /**
     * The older alarm list (opened from its manifest entry) lists the seed's alarms, newest first;
     * the SOS alarm tapped opens the map with its marker at the alarm's place and the camera on it.
     */
    @Test
    public void alarmTappedShowsItsPlaceOnTheMap() {
        StandIn.start();
        SeededUser.signIn();
        Activity vAlarms = Robolectric.buildActivity(AlarmActivityOld.class).setup().get();
        AppStart.idle();
        ListView vList = ((PullToRefreshListView) vAlarms.findViewById(R.id.common_listview)).getRefreshableView();
        assertEquals(3, vList.getAdapter().getCount() - 1); // the pull header, then the seed's three alarms
        vList.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        vList.layout(0, 0, 480, 2000);
        assertEquals("SOS提醒", ((TextView) vList.getChildAt(1).findViewById(R.id.tvAlarmType)).getText().toString());
        assertEquals("Home", ((TextView) vList.getChildAt(1).findViewById(R.id.tvImei)).getText().toString());

        vList.performItemClick(vList.getChildAt(1), 1, 0);
        Intent vNext = shadowOf(vAlarms).getNextStartedActivity();
        assertEquals(AlarmDetailActivity.class.getName(), vNext.getComponent().getClassName());
        Activity vDetail = Robolectric.buildActivity(AlarmDetailActivity.class, vNext).setup().get();
        AppStart.idle();

        MapView vMap = find(vDetail.findViewById(R.id.map), MapView.class);
        assertNotNull(vMap);
        List<Marker> vMarkers = new ArrayList<>();
        for (Overlay vOverlay : vMap.getMap().getOverlays()) {
            if (vOverlay instanceof Marker) {
                vMarkers.add((Marker) vOverlay);
            }
        }
        assertEquals(1, vMarkers.size());
        assertEquals(22.5431, vMarkers.get(0).getPosition().latitude, 1e-9);
        assertEquals(114.0579, vMarkers.get(0).getPosition().longitude, 1e-9);
        // the camera at street level on the alarm, lifted a little so the info window over the marker shows
        assertEquals(18f, vMap.getMap().getMapStatus().zoom, 0f);
        assertEquals(114.0579, vMap.getMap().getMapStatus().target.longitude, 1e-9);
        assertEquals(22.5431, vMap.getMap().getMapStatus().target.latitude, 0.001);
        assertNotNull(find(vDetail.findViewById(R.id.map), TextView.class));
    }

    private static <T extends View> T find(View pView, Class<T> pType) {
        if (pType.isInstance(pView)) {
            return pType.cast(pView);
        }
        if (pView instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
                T vFound = find(((ViewGroup) pView).getChildAt(i), pType);
                if (vFound != null) {
                    return vFound;
                }
            }
        }
        return null;
    }
}
