package com.ys7.ezm.http;

import com.pellalio.vcs.Logger;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer of one MeetingApi call. Only onNext must be written; onError logs the failure and
 * subclasses call it through super before their own handling.
 */
public abstract class YsCallback<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onError(Throwable e) {
        Logger.d("YsCallback===onError:" + e);
    }

    @Override
    public void onComplete() {
    }
}
