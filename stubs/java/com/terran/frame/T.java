package com.terran.frame;

import android.app.Application;

import com.terran.frame.http.THttp;

/**
 * Stand-in for the com.terran.frame framework: its entry point: T.http() and the setup T.Ext.
 */
public class T {
    private static final THttp HTTP = new THttp();

    public static THttp http() {
        return HTTP;
    }

    /**
     * The framework's setup, called once by the application: debug logging and its context.
     */
    public static class Ext {
        private static boolean sDebug;
        private static Application sApplication;

        public static void setDebug(boolean debug) {
            sDebug = debug;
        }

        public static void init(Application application) {
            sApplication = application;
        }
    }
}
