// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.BaiduMap): the map's model, with no tiles. It
// keeps the overlays added (in drawing order) and the map's status; its Projection places points on
// the view in Web Mercator.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final float MAX_ZOOM = 21f;
    public static final float MIN_ZOOM = 4f;

    private final MapView mView;
    private final List<Overlay> mOverlays = new ArrayList<Overlay>();
    private LatLng mTarget = new LatLng(39.915168, 116.403875);
    private float mZoom = 12f;
    private float mMaxZoom = MAX_ZOOM;
    private float mMinZoom = MIN_ZOOM;

    BaiduMap(MapView view) {
        mView = view;
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.newOverlay();
        overlay.mMap = this;
        int i = mOverlays.size();
        while (i > 0 && mOverlays.get(i - 1).mZIndex > overlay.mZIndex) {
            i--;
        }
        mOverlays.add(i, overlay);
        mView.invalidate();
        return overlay;
    }

    void removeOverlay(Overlay overlay) {
        mOverlays.remove(overlay);
        mView.invalidate();
    }

    void toTop(Overlay overlay) {
        mOverlays.remove(overlay);
        mOverlays.add(overlay);
        mView.invalidate();
    }

    public List<Overlay> getOverlays() {
        return new ArrayList<Overlay>(mOverlays);
    }

    public void clear() {
        for (Overlay overlay : mOverlays) {
            overlay.mMap = null;
        }
        mOverlays.clear();
        mView.invalidate();
    }

    public MapStatus getMapStatus() {
        return new MapStatus(mTarget, mZoom);
    }

    public void setMapStatus(MapStatusUpdate update) {
        if (update.mStatus.target != null) {
            mTarget = update.mStatus.target;
        }
        if (update.mStatus.zoom >= 0) {
            mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, update.mStatus.zoom));
        }
        mView.invalidate();
    }

    public void animateMapStatus(MapStatusUpdate update) {
        setMapStatus(update);
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        mMaxZoom = max;
        mMinZoom = min;
        setMapStatus(new MapStatusUpdate(new MapStatus(null, mZoom)));
    }

    public float getMaxZoomLevel() {
        return mMaxZoom;
    }

    public float getMinZoomLevel() {
        return mMinZoom;
    }

    /**
     * Null until the view has a size, as the real map has no projection before it is laid out.
     */
    public Projection getProjection() {
        return mView.getWidth() == 0 ? null : new Projection(mTarget, mZoom, mView.getWidth(), mView.getHeight());
    }
}
