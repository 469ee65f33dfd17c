package com.smg.vidoe.utils;

/**
 * Stand-in for the device video library's log switch (a device stream: plain stand-in).
 */
public class LogUtil {
    public static boolean isDebug;
}
