package com.fennovel.map.listener;

public interface OnPanoramaReadyCallback {
    void onLoadPanoramaBegin();

    void onDescriptionLoadEnd(String description);

    void onLoadPanoramaEnd(String panoramaId);

    void onLoadPanoramaError(String error);

    void onMessage(String msg, int type);

    void onCustomMarkerClick(String key);
}
