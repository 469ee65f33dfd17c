package com.fennovel.app.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.fennovel.app.MainApplication;

/**
 * Keeps MainApplication's resumed activity up to date and has it let go of destroyed activities.
 */
public class AppLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        MainApplication.getInstance().setmResumeActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        MainApplication.getInstance().removeActivity(activity);
    }
}
