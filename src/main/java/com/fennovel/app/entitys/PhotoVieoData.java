package com.fennovel.app.entitys;

import java.util.List;

/**
 * The media files of one day; count is the total for paging.
 */
public class PhotoVieoData {
    /** Kept on the client: every file of the day is selected. */
    public boolean isAllSelected;
    private String fileDate;
    private int count;
    private List<UserFileEntity> deviceFile;

    public String getFileDate() {
        return fileDate;
    }

    public int getCount() {
        return count;
    }

    public List<UserFileEntity> getDeviceFile() {
        return deviceFile;
    }
}
