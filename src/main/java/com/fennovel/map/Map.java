package com.fennovel.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fennovel.map.listener.OnGetAddressCallback;
import com.fennovel.map.listener.OnJumpToNavigatorListener;
import com.fennovel.map.listener.OnLocationListener;
import com.fennovel.map.listener.OnMapLoadedCallback;
import com.fennovel.map.listener.OnMapReadyCallback;
import com.fennovel.map.listener.OnMarkerClickListener;
import com.fennovel.map.listener.OnMyNaviInitListener;
import com.fennovel.map.listener.OnPanoramaReadyCallback;
import com.fennovel.map.listener.OnRoutePlanCallback;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The map of a screen: getMap puts the map view into the screen's container; markers, lines and
 * the info window added are held here and drawn by the map view; the camera, zoom limits and
 * projection are the map's. Addresses come from the phone's Geocoder; the phone's position from
 * MyLocation. Route planning and navigation draw the straight way between the two points; street
 * views (panoramas) are a service this map does not have.
 */
public class Map {
    /** The navigation screens open, so the navigation can close them. */
    public static List<Activity> activityList = new ArrayList<>();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final float DEFAULT_ZOOM = 16f;

    /** The map view getMap made; null before it and after onDestroy. */
    public MapView mMapView;
    private FrameLayout mLayout;
    private View mInfoWindow;
    private final List<MyMarker> mMarkers = new ArrayList<>();
    private final List<MyPolyline> mPolylines = new ArrayList<>();
    private OnMapReadyCallback mOnMapReadyCallback;
    private OnMapLoadedCallback mOnMapLoadedCallback;
    private OnMarkerClickListener mOnMarkerClickListener;
    private OnLocationListener mOnLocationListener;
    private OnPanoramaReadyCallback mOnPanoramaReadyCallback;
    private boolean mNaviInited;
    private boolean mIsShowPhone = true;
    /** The label of the phone's position on the map. */
    public String locationString;
    private MyMarker mPhoneMarker;
    private String mTtsAppId;

    public static void init(Context pContext) {
        MapView.init(pContext);
    }

    // ------------------------------------------------ the view
    /**
     * Creates the map view in pContainer (a ViewGroup of the screen's layout) and returns it.
     * onMapReady follows on the main thread, onMapLoaded once the view has its size (posted at once
     * for a callback set later).
     */
    public View getMap(Context pContext, View pContainer, Bundle pSavedInstanceState) {
        mLayout = new FrameLayout(pContext);
        mMapView = new MapView(pContext);
        mLayout.addView(mMapView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (pContainer instanceof ViewGroup) {
            ((ViewGroup) pContainer).addView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mMapView.setOnTouchListener(new View.OnTouchListener() {
            private float mDownX, mDownY;
            private boolean mMoved;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        mDownX = event.getX();
                        mDownY = event.getY();
                        mMoved = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        if (Math.hypot(event.getX() - mDownX, event.getY() - mDownY)
                                > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            mMoved = true;
                        }
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mMoved = true;
                        break;
                    default:
                        break;
                }
                return event.getActionMasked() == MotionEvent.ACTION_UP && !mMoved
                        && onTap(event.getX(), event.getY());
            }
        });
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (mOnMapReadyCallback != null && !isNull()) {
                    mOnMapReadyCallback.onMapReady();
                }
            }
        });
        mMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r > l) {
                    mMapView.removeOnLayoutChangeListener(this);
                    if (mOnMapLoadedCallback != null) {
                        mOnMapLoadedCallback.onMapLoaded();
                    }
                }
            }
        });
        return mLayout;
    }

    /** True before getMap and after onDestroy. */
    public boolean isNull() {
        return mMapView == null;
    }

    public BaiduMap getMainMap() {
        return mMapView == null ? null : mMapView.getMap();
    }

    public void onResume() {
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    public void onPause() {
        if (mMapView != null) {
            mMapView.onPause();
        }
    }

    public void onDestroy() {
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        mMarkers.clear();
        mPolylines.clear();
    }

    /** The map view has no zoom buttons of its own. */
    public void hideZoomControls() {
    }

    public void setOnMapReadyCallback(OnMapReadyCallback pCallback) {
        mOnMapReadyCallback = pCallback;
    }

    public void setOnMapLoadedCallback(final OnMapLoadedCallback pCallback) {
        mOnMapLoadedCallback = pCallback;
        if (pCallback != null && mMapView != null && mMapView.getWidth() > 0) { // already has its size
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    pCallback.onMapLoaded();
                }
            });
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener pListener) {
        mOnMarkerClickListener = pListener;
    }

    // ------------------------------------------------ markers, lines, info window
    public MyMarker addMarker(MyMarkerOptions pOptions) {
        if (mMapView == null) {
            return null;
        }
        Marker vMarker = (Marker) mMapView.getMap().addOverlay(pOptions.mOptions);
        MyMarker vMyMarker = new MyMarker(vMarker, pOptions.mPosition);
        mMarkers.add(vMyMarker);
        return vMyMarker;
    }

    /** The markers on the map, the ones removed left out. */
    public List<MyMarker> getMarkers() {
        List<MyMarker> vMarkers = new ArrayList<>();
        for (MyMarker vMarker : mMarkers) {
            if (!vMarker.mMarker.isRemoved()) {
                vMarkers.add(vMarker);
            }
        }
        return vMarkers;
    }

    public MyPolyline addPolyline(MyPolylineOptions pOptions) {
        MyPolyline vPolyline = new MyPolyline(this, pOptions);
        mPolylines.add(vPolyline);
        return vPolyline;
    }

    public List<MyPolyline> getPolylines() {
        return new ArrayList<>(mPolylines);
    }

    void removePolyline(MyPolyline pPolyline) {
        mPolylines.remove(pPolyline);
    }

    /** Removes every marker, line and the info window. */
    public void clear() {
        if (mMapView != null) {
            mMapView.getMap().clear();
        }
        mMarkers.clear();
        mPolylines.clear();
        mPhoneMarker = null;
        hideInfoWindow();
    }

    /**
     * Shows pView above pLatLng (its bottom centre at the point, moved by pYOffset pixels); a null
     * view hides the window.
     */
    public void showWindowInfo(MyLatLng pLatLng, View pView, int pYOffset) {
        hideInfoWindow();
        if (pView == null || mMapView == null || getProjection().mProjection == null) {
            return;
        }
        Point vPoint = getProjection().toScreenLocation(pLatLng);
        pView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        FrameLayout.LayoutParams vParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        vParams.leftMargin = vPoint.x - pView.getMeasuredWidth() / 2;
        vParams.topMargin = vPoint.y + pYOffset - pView.getMeasuredHeight();
        mLayout.addView(pView, vParams);
        mInfoWindow = pView;
    }

    public void hideInfoWindow() {
        if (mInfoWindow != null) {
            ((ViewGroup) mInfoWindow.getParent()).removeView(mInfoWindow);
            mInfoWindow = null;
        }
    }

    /** The marker whose image is under a tap, topmost first, goes to the click listener. */
    private boolean onTap(float pX, float pY) {
        Projection vProjection = mMapView.getMap().getProjection();
        if (mOnMarkerClickListener == null || vProjection == null) {
            return false;
        }
        List<Overlay> vOverlays = mMapView.getMap().getOverlays();
        for (int i = vOverlays.size() - 1; i >= 0; i--) {
            if (!(vOverlays.get(i) instanceof Marker)) {
                continue;
            }
            Marker vMarker = (Marker) vOverlays.get(i);
            Bitmap vIcon = vMarker.getIcon() == null ? null : vMarker.getIcon().getBitmap();
            Point vPoint = vProjection.toScreenLocation(vMarker.getPosition());
            if (vIcon != null && Math.abs(pX - vPoint.x) <= vIcon.getWidth() / 2f
                    && pY <= vPoint.y && pY >= vPoint.y - vIcon.getHeight()) {
                return mOnMarkerClickListener.onMarkerClick(myMarkerOf(vMarker));
            }
        }
        return false;
    }

    private MyMarker myMarkerOf(Marker pMarker) {
        for (MyMarker vMarker : mMarkers) {
            if (vMarker.mMarker == pMarker) {
                return vMarker;
            }
        }
        LatLng vPosition = pMarker.getPosition();
        return new MyMarker(pMarker, new MyLatLng(vPosition.latitude, vPosition.longitude));
    }

    // ------------------------------------------------ camera
    public void moveCamera(MyCameraUpdate pUpdate) {
        if (mMapView != null && pUpdate.mUpdate != null) {
            mMapView.getMap().setMapStatus(pUpdate.mUpdate);
        }
    }

    public void animateCamera(MyCameraUpdate pUpdate) {
        if (mMapView != null && pUpdate.mUpdate != null) {
            mMapView.getMap().animateMapStatus(pUpdate.mUpdate);
        }
    }

    /** Centres the map on the point at street level. */
    public void location(MyLatLng pLatLng) {
        if (mMapView != null && pLatLng != null) {
            mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(pLatLng.mLatLng, DEFAULT_ZOOM));
        }
    }

    /** Centres and zooms the map so that every point shows. */
    public void setCenter(List<MyLatLng> pPoints) {
        if (mMapView == null || pPoints == null || pPoints.isEmpty()) {
            return;
        }
        double vMinLat = 90, vMaxLat = -90, vMinLng = 180, vMaxLng = -180;
        for (MyLatLng vPoint : pPoints) {
            vMinLat = Math.min(vMinLat, vPoint.latitude);
            vMaxLat = Math.max(vMaxLat, vPoint.latitude);
            vMinLng = Math.min(vMinLng, vPoint.longitude);
            vMaxLng = Math.max(vMaxLng, vPoint.longitude);
        }
        double vSpan = Math.max(vMaxLat - vMinLat, vMaxLng - vMinLng);
        float vZoom = vSpan <= 0 ? DEFAULT_ZOOM : (float) Math.floor(Math.log(360 / vSpan) / Math.log(2));
        LatLng vCenter = new LatLng((vMinLat + vMaxLat) / 2, (vMinLng + vMaxLng) / 2);
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newLatLngZoom(vCenter,
                Math.min(vZoom, getMaxZoomLevel())));
    }

    public void zoomOut() {
        zoomBy(-1);
    }

    public void zoomIn() {
        zoomBy(1);
    }

    private void zoomBy(float pStep) {
        if (mMapView != null) {
            MapStatus vStatus = mMapView.getMap().getMapStatus();
            mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
                    new MapStatus.Builder().zoom(vStatus.zoom + pStep).build()));
        }
    }

    public float getMaxZoomLevel() {
        return mMapView == null ? BaiduMap.MAX_ZOOM : mMapView.getMap().getMaxZoomLevel();
    }

    public float getMinZoomLevel() {
        return mMapView == null ? BaiduMap.MIN_ZOOM : mMapView.getMap().getMinZoomLevel();
    }

    public void setMaxAndMinZoomLevel(float pMax, float pMin) {
        if (mMapView != null) {
            mMapView.getMap().setMaxAndMinZoomLevel(pMax, pMin);
        }
    }

    /** mProjection is null until the map view has its size. */
    public MyProjection getProjection() {
        return new MyProjection(mMapView == null ? null : mMapView.getMap().getProjection());
    }

    // ------------------------------------------------ distances and addresses
    /** Metres between two points along the earth's surface. */
    public double getDistance(LatLng pFrom, LatLng pTo) {
        double vLat1 = Math.toRadians(pFrom.latitude), vLat2 = Math.toRadians(pTo.latitude);
        double vDLat = vLat2 - vLat1, vDLng = Math.toRadians(pTo.longitude - pFrom.longitude);
        double vH = Math.sin(vDLat / 2) * Math.sin(vDLat / 2)
                + Math.cos(vLat1) * Math.cos(vLat2) * Math.sin(vDLng / 2) * Math.sin(vDLng / 2);
        return 2 * 6378137.0 * Math.asin(Math.min(1, Math.sqrt(vH)));
    }

    /**
     * The address of a map point, looked up off the main thread; the callback gets it on the main
     * thread, "" when none is known.
     */
    public static void getAddress(Context pContext, final MyLatLng pLatLng, final OnGetAddressCallback pCallback) {
        final Context vContext = pContext.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String vAddress = lookUpAddress(vContext, pLatLng.convertBaiduToGPS(pLatLng));
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        pCallback.onGetAddress(vAddress);
                    }
                });
            }
        }).start();
    }

    private static String lookUpAddress(Context pContext, MyLatLng pGps) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> vAddresses = new Geocoder(pContext, Locale.getDefault())
                    .getFromLocation(pGps.latitude, pGps.longitude, 1);
            if (vAddresses == null || vAddresses.isEmpty()) {
                return "";
            }
            Address vAddress = vAddresses.get(0);
            StringBuilder vText = new StringBuilder();
            for (int i = 0; i <= vAddress.getMaxAddressLineIndex(); i++) {
                vText.append(vAddress.getAddressLine(i));
            }
            return vText.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    // ------------------------------------------------ the phone's position
    public void setOnLocationListener(OnLocationListener pListener) {
        mOnLocationListener = pListener;
    }

    public void setIsShowPhone(boolean pIsShowPhone) {
        mIsShowPhone = pIsShowPhone;
    }

    /** Locates the phone, centres the map on it (with a dot when shown) and tells the listener. */
    public void myLocation() {
        if (mMapView == null) {
            return;
        }
        new MyLocation(mMapView.getContext(), new OnLocationListener() {
            @Override
            public void onLocationResult(MyLatLng pMyLatLng, String pAddress) {
                location(pMyLatLng);
                if (mIsShowPhone && mMapView != null) {
                    if (mPhoneMarker != null) {
                        mPhoneMarker.remove();
                    }
                    mPhoneMarker = addMarker(new MyMarkerOptions().position(pMyLatLng).anchor(0.5f, 0.5f));
                    mPhoneMarker.mMarker.setIcon(BitmapDescriptorFactory.fromView(phoneDot()));
                }
                if (mOnLocationListener != null) {
                    mOnLocationListener.onLocationResult(pMyLatLng, pAddress);
                }
            }
        }).onLocation();
    }

    private View phoneDot() {
        View vDot = new View(mMapView.getContext()) {
            @Override
            protected void onDraw(Canvas canvas) {
                Paint vPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                vPaint.setColor(Color.rgb(0x3E, 0x99, 0xFF));
                canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, getWidth() / 2f, vPaint);
            }
        };
        vDot.setContentDescription(locationString);
        vDot.setMinimumWidth(24);
        vDot.setMinimumHeight(24);
        return vDot;
    }

    // ------------------------------------------------ routes and navigation
    /**
     * Draws the way from pStart to pEnd with their markers and reports its length in metres. There
     * is no road network here: the way is the straight line.
     */
    public void routePlan(MyLatLng pStart, MyLatLng pEnd, int pStartIcon, int pEndIcon, int pSearchType,
                          boolean pIsFirst, final OnRoutePlanCallback pCallback) {
        if (mMapView == null || pStart == null || pEnd == null) {
            pCallback.onFailure();
            return;
        }
        addMarker(new MyMarkerOptions().position(pStart).icon(new MyBitmapDescriptor(pStartIcon)));
        addMarker(new MyMarkerOptions().position(pEnd).icon(new MyBitmapDescriptor(pEndIcon)));
        List<MyLatLng> vPoints = new ArrayList<>();
        vPoints.add(pStart);
        vPoints.add(pEnd);
        addPolyline(new MyPolylineOptions().addAll(vPoints));
        if (pIsFirst) {
            setCenter(vPoints);
        }
        final int vDistance = (int) Math.round(getDistance(pStart.mLatLng, pEnd.mLatLng));
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                pCallback.onSuccess(vDistance);
            }
        });
    }

    /** Voice guidance's app id, for the navigation. */
    public void initSetting(String pTtsAppId) {
        mTtsAppId = pTtsAppId;
    }

    public void initNavigation(Activity pActivity, final OnMyNaviInitListener pInitListener,
                               final OnJumpToNavigatorListener pJumpListener) {
        mJumpListener = pJumpListener;
        pInitListener.initStart();
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                mNaviInited = true;
                pInitListener.initSuccess();
            }
        });
    }

    private OnJumpToNavigatorListener mJumpListener;

    public boolean isNaviInited() {
        return mNaviInited;
    }

    /** Plans the way for navigation, then hands over to the navigation screen. */
    public void routeplanToNavi(Activity pActivity, MyLatLng pStart, MyLatLng pEnd) {
        final OnJumpToNavigatorListener vListener = mJumpListener;
        final boolean vPlanned = mNaviInited && pStart != null && pEnd != null;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                if (vListener == null) {
                    return;
                }
                if (vPlanned) {
                    vListener.onJumpToNavigator();
                } else {
                    vListener.onRoutePlanFailed();
                }
            }
        });
    }

    // ------------------------------------------------ street views
    public void initPanorama(Activity pActivity, PanoramaView pView, Bundle pSavedInstanceState) {
    }

    public void setOnPanoramaReadyCallback(OnPanoramaReadyCallback pCallback) {
        mOnPanoramaReadyCallback = pCallback;
    }

    /** No street view service: there is none for any point. */
    public boolean isHavePanorama(MyLatLng pLatLng) {
        return false;
    }

    public void showPanorama(double pLongitude, double pLatitude) {
        if (mOnPanoramaReadyCallback != null) {
            mOnPanoramaReadyCallback.onLoadPanoramaError("no panorama");
        }
    }
}
