package com.fennovel.map.listener;

public interface OnRoutePlanCallback {
    void onSuccess(int diatance);

    void onFailure();
}
