package com.fennovel.app.modules.device;

import android.os.Bundle;

/**
 * The list row's "more": the device's page (same "device" and "arraylist" extras) with its panel
 * of operations (alarm, fence, details, recording, control...) open.
 */
public class MoreOperationActivity extends DeviceSingleWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBottomPanel.displayPanel();
    }
}
