package com.fennovel.app.utils.yzydownloads;

import java.io.Serializable;

/**
 * One download: its url, the folder it goes to, the file name (the url's last segment) and its
 * state. Two entities are the same download when url and folder are.
 */
public class DownLoadEntity implements Serializable {
    public enum DownLoadStatus { waiting, downloading, paused, cancelled, complete, error }

    public String url;
    public String dir;
    public String name;
    public DownLoadStatus status = DownLoadStatus.waiting;

    public DownLoadEntity(String url, String dir) {
        this.url = url;
        this.dir = dir;
        String[] vParts = url.split("/");
        this.name = vParts[vParts.length - 1];
    }

    DownLoadEntity copy() {
        DownLoadEntity vCopy = new DownLoadEntity(url, dir);
        vCopy.status = status;
        return vCopy;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DownLoadEntity)) {
            return false;
        }
        DownLoadEntity vOther = (DownLoadEntity) o;
        return url.equals(vOther.url) && String.valueOf(dir).equals(String.valueOf(vOther.dir));
    }

    @Override
    public int hashCode() {
        return url.hashCode() * 31 + String.valueOf(dir).hashCode();
    }
}
