package com.fennovel.app.common;

import java.io.File;

public class FileUtil {

    /**
     * Creates the directory and its parents when missing.
     */
    public static void initDir(String pDir) {
        File vDir = new File(pDir);
        if (!vDir.exists()) {
            vDir.mkdirs();
        }
    }
}
