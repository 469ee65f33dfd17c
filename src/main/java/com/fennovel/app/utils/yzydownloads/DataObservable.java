package com.fennovel.app.utils.yzydownloads;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the observers of the downloads and tells them, on the main thread, of each change.
 */
public class DataObservable {
    private static DataObservable instance;
    private final List<DataObserver> mObservers = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized DataObservable getInstance() {
        if (instance == null) {
            instance = new DataObservable();
        }
        return instance;
    }

    public synchronized void addObserver(DataObserver pObserver) {
        if (pObserver != null && !mObservers.contains(pObserver)) {
            mObservers.add(pObserver);
        }
    }

    public synchronized void deleteObserver(DataObserver pObserver) {
        mObservers.remove(pObserver);
    }

    /**
     * Each observer gets its own copy of the state as it is now.
     */
    public void notifyDataChange(final DownLoadEntity pEntity) {
        final DownLoadEntity vCopy = pEntity.copy();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<DataObserver> vObservers;
                synchronized (DataObservable.this) {
                    vObservers = new ArrayList<>(mObservers);
                }
                for (DataObserver vObserver : vObservers) {
                    vObserver.notifyUpdate(vCopy);
                }
            }
        });
    }
}
