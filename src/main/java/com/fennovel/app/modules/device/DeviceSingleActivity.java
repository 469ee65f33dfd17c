package com.fennovel.app.modules.device;

/**
 * The page of one device on the map, opened from the lists and the home page with the device
 * ("device") and its list ("arraylist"). The app draws its maps in the page DeviceSingleWebActivity
 * shows, so this is that page.
 */
public class DeviceSingleActivity extends DeviceSingleWebActivity {
}
