package com.terran.frame;

import com.terran.frame.http.THttp;

/**
 * Stand-in for the com.terran.frame framework: its entry point, here only T.http().
 */
public class T {
    private static final THttp HTTP = new THttp();

    public static THttp http() {
        return HTTP;
    }
}
