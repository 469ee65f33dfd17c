package com.fennovel.map.listener;

public interface OnGetAddressCallback {
    void onGetAddress(String pAddress);
}
