package com.fennovel.map.listener;

public interface OnJumpToNavigatorListener {
    void onJumpToNavigator();

    void onRoutePlanFailed();
}
