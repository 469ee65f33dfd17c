package com.fennovel.map.listener;

public interface OnMyNaviInitListener {
    void onAuthResult(int status, String msg);

    void initStart();

    void initSuccess();

    void initFailed();
}
