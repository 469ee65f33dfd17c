package com.fennovel.app.common;

import com.fennovel.map.MyLatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills the straight line between two track fixes with points about pDistance apart (in degrees),
 * so playback moves evenly between sparse fixes. The fixes themselves are not included.
 */
public class MoveSpeed {

    public static List<MyLatLng> calcContinuityPoint(MyLatLng pStart, MyLatLng pEnd, double pDistance, int pTrackIndex) {
        List<MyLatLng> vPoints = new ArrayList<MyLatLng>();
        double vDLat = pEnd.latitude - pStart.latitude;
        double vDLng = pEnd.longitude - pStart.longitude;
        int vSteps = (int) (Math.sqrt(vDLat * vDLat + vDLng * vDLng) / pDistance);
        for (int i = 1; i < vSteps; i++) {
            double f = (double) i / vSteps;
            vPoints.add(new MyLatLng(pStart.latitude + vDLat * f, pStart.longitude + vDLng * f).setTrackIndex(pTrackIndex));
        }
        return vPoints;
    }
}
