/*
 * Shows one alarm's position on a map. The alarm passed in the intent gives a coordinate, and the
 * map wrapper is built around the layout's map view. Once the map is ready, a marker is placed and
 * the camera zooms in. Once the map has loaded, an info window opens above the marker; tapping the
 * marker opens it again. Pause, resume and destroy are passed on to the map, and the marker bitmap
 * is released on destroy.
 */
package com.fennovel.app.modules.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fennovel.app.R;
import com.fennovel.app.common.MapUtil;
import com.fennovel.app.entitys.AlarmInfo;
import com.fennovel.app.modules.BaseActivity;
import com.fennovel.app.views.MapControlView;
import com.fennovel.map.Map;
import com.fennovel.map.MyBitmapDescriptor;
import com.fennovel.map.MyCameraUpdate;
import com.fennovel.map.MyLatLng;
import com.fennovel.map.MyMarker;
import com.fennovel.map.MyMarkerOptions;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.lidroid.xutils.view.annotation.ViewInject;

public class AlarmDetailActivity extends BaseActivity implements OnMapReadyCallback,
        OnMapLoadedCallback {
    private View mMapView;
    private MyLatLng mLatlng;
    private MyMarker mAlarmMarker;
    private MyBitmapDescriptor mDeviceDescriptor;
    /**
     * Decoded only so its height can be measured; the marker itself is drawn from the resource id
     * descriptor.
     */
    private Bitmap mBitmapCar;

    /**
     * Pixel height of the marker icon, used to lift the info window above the icon.
     */
    private int mMarkerHeight;
    private Map mMap;

    @ViewInject(R.id.control_view)
    MapControlView mMapControlView;

    @ViewInject(R.id.track_hint_device_name)
    TextView mLocateAndAddr;

    private AlarmInfo mAlarm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, and the intent is read before the map is built,
        // because onMapReady and the location button both need mLatlng.
        setContentView(R.layout.message_alarm_detail_activity);
        super.onCreate(savedInstanceState);
        getIntentDatas();
        mMap = new Map();
        mMapView = mMap.getMap(this, findViewById(R.id.map), savedInstanceState);
        mMap.setOnMapReadyCallback(this);
        mMapControlView.setLocationCallback(new MapControlView.LocationCallback() {
            @Override
            public void location() {
                // The location button re-centres on the alarm's coordinate, not on the phone's own
                // position.
                mMap.location(mLatlng);
            }
        });
    }

    private void getIntentDatas() {
        mAlarm = (AlarmInfo) getIntent().getSerializableExtra("alarm");
        // A coordinate of (0, 0) is treated later as "no position": no marker and no info window.
        mLatlng = new MyLatLng(mAlarm.getLat(), mAlarm.getLng());
    }

    @Override
    public void initNavigationBar() {
        getNavigation().setShowBackButton(false);
        getNavigation().setShowRightImage(true);
        getNavigation().setNavTitle(mLanguageUtil.getString("common_alarm_detail_text"));
    }

    @Override
    public void onPause() {
        mMap.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMap.onResume();
        super.onResume();
    }

    @Override
    public void onDestroy() {
        mMap.onDestroy();
        mMap = null;
        // The bitmap is only decoded in onMapReady, so it is still null if the map never became
        // ready.
        if (mBitmapCar != null) {
            mBitmapCar.recycle();
        }
        super.onDestroy();
    }

    @Override
    public void onMapReady() {
        if (!mMap.isNull()) {
            mMap.hideZoomControls();
            mMapControlView.setMap(mMap);
        }
        mMap.setOnMapLoadedCallback(this);
        mBitmapCar = BitmapFactory.decodeResource(getResources(), R.drawable.device_alarm_marker);
        // The height is read before the marker is added, so a later info window already has its
        // offset.
        mMarkerHeight = mBitmapCar.getHeight();
        mDeviceDescriptor = new MyBitmapDescriptor(R.drawable.device_alarm_marker);
        // A marker is placed only when at least one axis is non-zero. For example, (0, 120) still
        // gets a marker and a zoom-18 camera move, while (0, 0) gets neither.
        if (mLatlng.latitude != 0 || mLatlng.longitude != 0) {
            MyMarkerOptions markerOptions = new MyMarkerOptions().position(mLatlng).icon(mDeviceDescriptor);
            mAlarmMarker = mMap.addMarker(markerOptions);
            MyCameraUpdate cameraUpdate = new MyCameraUpdate();
            cameraUpdate.newLatLngZoom(mLatlng, 18);
            mMap.animateCamera(cameraUpdate);
        }

        mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(MyMarker pMarker) {
                showInfoWindow();
                return false;
            }
        });
    }

    private void showInfoWindow() {
        View vWindowView = getWindowInfoView();
        // A negative offset equal to the icon height places the window above the marker. The
        // window view and height then go to MapUtil so the map can be moved around the window.
        mMap.showWindowInfo(mLatlng, vWindowView, -mMarkerHeight);
        mAlarmMarker.showInfoWindow();
        MapUtil.moveMapWindowCenter(mMap, mLatlng, vWindowView, mMarkerHeight);
    }

    public View getWindowInfoView() {
        View vWindowView = getLayout(R.layout.common_info_window);
        return vWindowView;
    }

    @Override
    public void onMapLoaded() {
        if (mMap.getProjection() != null) {
            // Uses the same non-zero test as marker creation, so mAlarmMarker exists when
            // showInfoWindow runs. A latitude of 90 or more is also rejected.
            if (mLatlng != null && mLatlng.latitude < 90 && (mLatlng.latitude != 0 || mLatlng.longitude != 0)) {
                showInfoWindow();
            }
        }
    }
}
