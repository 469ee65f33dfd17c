package com.fennovel.app.hedingding.base;

import android.content.Intent;

import java.lang.reflect.Method;

import de.greenrobot.event.EventBus;

/**
 * A screen's logic, attached to its view (the activity) between onCreate and onDestroy. A presenter
 * with an onEventMainThread handler gets the app's EventBus events while attached.
 */
public abstract class BasePresenter<V> {
    private V mView;

    public void attachView(V pView) {
        mView = pView;
        if (hasEventHandler() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void detachView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        mView = null;
    }

    public V getView() {
        return mView;
    }

    private boolean hasEventHandler() {
        for (Method vMethod : getClass().getMethods()) {
            if (vMethod.getName().startsWith("onEvent")) {
                return true;
            }
        }
        return false;
    }

    public abstract void onCreate();

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
