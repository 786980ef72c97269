/*
 * Holds one lazily created StripeManager reached through getInstance, with fields for a context, a
 * method string, a numeric state and an RxJava event subject supplied from outside.
 * releaseResources disposes the held Disposable and then the pending observer, nulling each so
 * that a repeat call does nothing more.
 */
package com.braletor.keyvoxstripeplugin;

import android.content.Context;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StripeManager {
    private final String tag = "StripeManager";
    private final String PREFS_NAME = "StripePref";
    private final String DEFAULT_METHOD_KEY = "default_method";
    static StripeManager instance    = null;

    public interface Callback {
        void onSuccess(String result);
        void onError(String message);
    }

    /**
     * It is synchronized so that two threads calling at once can't both see null and build
     * separate instances.
     */
    public static synchronized StripeManager getInstance() {
        if ( instance == null ) {
            instance = new StripeManager();
        }
        return instance;
    }

    private StripeManager() {
    }

    private Disposable disposable;
    private Context context;

    private void releaseResources() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        disposePending();
    }

    private int state = 0;
    private final int STATE_IDLE    = 0;
    private final int STATE_ACTIVE  = 1;
    private final int STATE_DONE    = 2;
    private final int STATE_FAILED  = 3;

    private String method;

    private PublishSubject<StripeEvent> eventSink;
    public void setEventSink(PublishSubject<StripeEvent> eventSink){
        this.eventSink = eventSink;
    }

    private DisposableObserver<StripeEvent> pendingDisposable;
    /**
     * It checks isDisposed first so that a disposed observer isn't disposed again, and it clears
     * the field either way.
     */
    private void disposePending() {
        if (pendingDisposable != null && !pendingDisposable.isDisposed()) {
            pendingDisposable.dispose();
        }
        pendingDisposable = null;
    }


    public static void main(String[] args){
        // Formats a fixed count of seconds, times 1000 into the milliseconds Date expects, in the
        // JVM default time zone; the L suffix keeps the product a long, where int arithmetic would
        // overflow.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        System.out.println(df.format(new Date(1557479122L * 1000)));
    }
}
