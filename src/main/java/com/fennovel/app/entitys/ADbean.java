package com.fennovel.app.entitys;

import java.io.Serializable;

/**
 * One ad of the ad list: its slot (position), kind (2 picture, 3 video), files and showing period in ms.
 */
public class ADbean implements Serializable {
    private int position;
    private int adType;
    private String url;
    private String pics;
    private String videoUrl;
    private String clickUrl;
    private long startTime;
    private long endTime;

    public int getPosition() {
        return position;
    }

    public int getAdType() {
        return adType;
    }

    public String getUrl() {
        return url;
    }

    public String getPics() {
        return pics;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }
}
