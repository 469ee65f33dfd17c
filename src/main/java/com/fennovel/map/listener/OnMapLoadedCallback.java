package com.fennovel.map.listener;

public interface OnMapLoadedCallback {
    void onMapLoaded();
}
