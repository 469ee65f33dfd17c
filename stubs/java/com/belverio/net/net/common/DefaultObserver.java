package com.belverio.net.net.common;

import com.belverio.net.net.exception.ServerResponseException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Stand-in for the maker's network library (com.belverio.net): an Observer of a RetrofitApi call.
 * The unwrapped data goes to onSuccess; onError hands a server failure (ServerResponseException)
 * on to onFail with its "code:msg" message, and only logs any other error.
 */
public abstract class DefaultObserver<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T response) {
        onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof ServerResponseException) {
            onFail(e.getMessage());
        } else {
            e.printStackTrace();
        }
    }

    @Override
    public void onComplete() {
    }

    public abstract void onSuccess(T response);

    public void onFail(String message) {
    }
}
