/*
 * Adapts RxJava's Observer callbacks to three hooks, so subclasses never see raw exceptions.
 */
package com.lorvoza.bcl_web3_flutter.callback;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer for one job: the value goes to safeOnNext, any failure (also one thrown by safeOnNext)
 * to onFailure with its message, and onFinish ends both paths.
 */
public abstract class BaseApiCallback<T> implements Observer<T> {

    /**
     * The Disposable is not kept, so this observer cannot dispose its source.
     */
    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        try {
            safeOnNext(t);
        } catch (Exception e) {
            // This path does not call onFinish; that still comes from onComplete when the source
            // completes.
            onFailure("1", e.getMessage());
        }
    }

    @Override
    public void onError(Throwable e) {
        onFailure("1", e.getMessage());
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    protected abstract void safeOnNext(T response);

    public abstract void onFailure(String errCode, String msg);

    public abstract void onFinish();
}
