package com.fennovel.app.modules.device;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.fennovel.app.R;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarkerOptions;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation screen opened once a route is planned: the route's start ("start_location") and
 * end ("lat", "lng") on the map with the straight distance between them. Turn-by-turn guidance is
 * the map engine's and is not drawn here.
 */
@ContentView(R.layout.device_baidu_navigation_activity)
public class BaiduNavigationActivity extends BaseActivity {
    @ViewInject(R.id.map)
    FrameLayout mMapLayout;
    @ViewInject(R.id.navigation_distance)
    TextView mDistanceTv;

    private Map mMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle vExtras = getIntent().getExtras();
        LatLng vStart = vExtras.getParcelable("start_location");
        MyLatLng vEnd = new MyLatLng(vExtras.getDouble("lat"), vExtras.getDouble("lng"));
        mMap = new Map();
        mMap.getMap(this, mMapLayout, savedInstanceState);
        List<MyLatLng> vPoints = new ArrayList<>();
        vPoints.add(vEnd);
        mMap.addMarker(new MyMarkerOptions().position(vEnd).icon(new MyBitmapDescriptor(R.drawable.common_end_icon)));
        if (vStart != null) {
            MyLatLng vStartLatLng = new MyLatLng(vStart.latitude, vStart.longitude);
            vPoints.add(vStartLatLng);
            mMap.addMarker(new MyMarkerOptions().position(vStartLatLng)
                    .icon(new MyBitmapDescriptor(R.drawable.track_marker_start)));
            mDistanceTv.setText("距离目的地" + (int) mMap.getDistance(vStart, vEnd.mLatLng) + "米");
        }
        mMap.setCenter(vPoints);
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setNavTitle(mLanguageUtil.getString("common_navagation"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMap.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMap.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMap.onDestroy();
    }
}
