package com.fennovel.app.utils;

import java.io.File;

/**
 * File helpers of the media screens.
 */
public class FileUtils {
    /**
     * Renames the file at pPath to pNewName in the same folder; false when it is missing or the
     * rename fails.
     */
    public static boolean rename(String pPath, String pNewName) {
        File vFile = new File(pPath);
        return vFile.exists() && vFile.renameTo(new File(vFile.getParentFile(), pNewName));
    }
}
