package com.fennovel.app.utils.yzydownloads;

/**
 * Told of every change of a download that DownLoadService runs.
 */
public interface DataObserver {
    void notifyUpdate(DownLoadEntity pEntity);
}
