// Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview.PanoramaView): street views are a
// remote service that can't be had here, so this plain view shows none.
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public PanoramaView(Context context) {
        super(context);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
