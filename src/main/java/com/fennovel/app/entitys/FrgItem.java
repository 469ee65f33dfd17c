/*
 * Pairs a Fragment with an integer index; the constants 1 to 9 are index values for the app's
 * screens, such as main screen, fence and setting.
 */
package com.fennovel.app.entitys;

import android.support.v4.app.Fragment;

public class FrgItem {
    public static final int FRG_MAIN_SCREEN = 1;
    public static final int FRG_FENCE = 2;
    public static final int FRG_TRAFFIC_MANAGER = 3;
    public static final int FRG_MESSAGE_MANAGER = 4;
    public static final int FRG_REMOTE_MONITORING = 5;
    public static final int FRG_REMOTE_NAVIGATION = 6;
    public static final int FRG_MEDIA_SYNC = 7;
    public static final int FRG_JIMI_MALL=8;
    public static final int FRG_SETTING = 9;

    public int index;
    public Fragment fragment;

    public FrgItem(int id, Fragment fragment) {
        this.index = id;
        this.fragment = fragment;
    }
}
