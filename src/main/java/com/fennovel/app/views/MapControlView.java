package com.fennovel.app.views;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.fennovel.app.R;
import com.fennovel.map.Map;

/**
 * The controls laid over a map: zoom in and out, "locate" and the street-view (panorama) switch.
 * Its padding keeps them clear of panels above and below the map; getChildViewTotalHeight is the
 * height they need.
 */
public class MapControlView extends FrameLayout implements View.OnClickListener {

    public static final int DEFAULTPADDING = 10;

    public interface LocationCallback {
        void location();
    }

    public interface PanoramaCallback {
        void openPanorama();

        void closePanorama();
    }

    private final LinearLayout mLeft, mRight;
    private final Button mZoomIn, mZoomOut, mLocation;
    private final CheckBox mPanorama;
    private Map mMap;
    private LocationCallback mLocationCallback;
    private PanoramaCallback mPanoramaCallback;

    public MapControlView(Context context) {
        this(context, null);
    }

    public MapControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPadding(DEFAULTPADDING, DEFAULTPADDING, DEFAULTPADDING, DEFAULTPADDING);
        mLeft = column(Gravity.LEFT | Gravity.BOTTOM);
        mRight = column(Gravity.RIGHT | Gravity.BOTTOM);
        mPanorama = new CheckBox(context);
        mPanorama.setText(R.string.map_control_panorama);
        mPanorama.setBackgroundResource(R.color.common_white);
        mPanorama.setVisibility(View.GONE);
        // A tap (not a setChecked from the screen) opens or closes street view.
        mPanorama.setOnClickListener(this);
        mLocation = button(R.string.map_control_location);
        mZoomIn = button(R.string.map_control_zoom_in);
        mZoomOut = button(R.string.map_control_zoom_out);
        mLeft.addView(mPanorama);
        mLeft.addView(mLocation);
        mRight.addView(mZoomIn);
        mRight.addView(mZoomOut);
    }

    private LinearLayout column(int pGravity) {
        LinearLayout vColumn = new LinearLayout(getContext());
        vColumn.setOrientation(LinearLayout.VERTICAL);
        addView(vColumn, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, pGravity));
        return vColumn;
    }

    private Button button(int pText) {
        Button vButton = new Button(getContext());
        vButton.setText(pText);
        vButton.setOnClickListener(this);
        return vButton;
    }

    /** Street view is offered only below Android 8 (O). */
    public static boolean isOreo() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }

    public void setMap(Map pMap) {
        mMap = pMap;
    }

    public void setLocationCallback(LocationCallback pCallback) {
        mLocationCallback = pCallback;
    }

    public void setPanoramaCallback(PanoramaCallback pCallback) {
        mPanoramaCallback = pCallback;
    }

    public CheckBox getPanoramaControl() {
        return mPanorama;
    }

    /** The fence screens show no street view. */
    public void initForFence() {
        mPanorama.setVisibility(View.GONE);
    }

    public int getChildViewTotalHeight() {
        int vHeight = Math.max(mLeft.getMeasuredHeight(), mRight.getMeasuredHeight());
        return vHeight + getPaddingTop() + DEFAULTPADDING;
    }

    @Override
    public void onClick(View v) {
        if (v == mPanorama) {
            if (mPanoramaCallback != null) {
                if (mPanorama.isChecked()) {
                    mPanoramaCallback.openPanorama();
                } else {
                    mPanoramaCallback.closePanorama();
                }
            }
        } else if (v == mLocation) {
            if (mLocationCallback != null) {
                mLocationCallback.location();
            } else if (mMap != null) {
                mMap.myLocation();
            }
        } else if (mMap != null) {
            if (v == mZoomIn) {
                mMap.zoomIn();
            } else if (v == mZoomOut) {
                mMap.zoomOut();
            }
        }
    }
}
