package com.fennovel.app.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * The stack of open activities.
 */
public class AppManager {
    private static AppManager sInstance;
    private final Stack<Activity> mActivities = new Stack<>();

    public static AppManager getAppManager() {
        if (sInstance == null) {
            sInstance = new AppManager();
        }
        return sInstance;
    }

    public void addActivity(Activity pActivity) {
        mActivities.add(pActivity);
    }

    public void removeActivity(Activity pActivity) {
        mActivities.remove(pActivity);
    }
}
