/*
 * Holds the custom permission name strings for JPush and MiPush messages.
 */
package com.fennovel.app;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE ="com.fennovel.schoolCare.permission.JPUSH_MESSAGE";

        public static final String MIPUSH_RECEIVE ="com.fennovel.schoolCare.permission.MIPUSH_RECEIVE";
    }
}
