// Stand-in for the Baidu map SDK (com.baidu.mapapi.map.MapView): the renderer, a plain view. It draws a
// plain background and each visible marker's image at its point; no tiles.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {
    private final BaiduMap mMap = new BaiduMap(this);

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xE0));
    }

    public static void init(Context context) {
        if (BitmapDescriptorFactory.sContext == null) {
            BitmapDescriptorFactory.sContext = context.getApplicationContext();
        }
    }

    public BaiduMap getMap() {
        return mMap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Projection projection = mMap.getProjection();
        if (projection == null) {
            return;
        }
        for (Overlay overlay : mMap.getOverlays()) {
            if (!(overlay instanceof Marker) || !overlay.mVisible || ((Marker) overlay).mIcon == null) {
                continue;
            }
            Marker marker = (Marker) overlay;
            Bitmap bitmap = marker.mIcon.getBitmap();
            if (bitmap == null) {
                continue;
            }
            Point p = projection.toScreenLocation(marker.mPosition);
            canvas.drawBitmap(bitmap, p.x - bitmap.getWidth() * marker.mAnchorX,
                    p.y - bitmap.getHeight() * marker.mAnchorY, null);
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        mMap.clear();
    }
}
