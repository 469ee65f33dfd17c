/*
 * Holds two compile-time constants, a disabled log flag and a debug mode of zero.
 */
package com.fennovel.app.utils;

public class UserUtil {

    public final static boolean openLog = false;

    public final static int debugMode = 0;
}
