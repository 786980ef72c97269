/*
 * Broadcasts BleMessage values from the BLE side to the observers on the main thread. post checks
 * the calling looper: on the main thread it emits at once, otherwise it queues the emission on a
 * main-looper Handler, so posts from one thread keep their order. subscribe keeps every observer's
 * disposable in one composite, which lets clear end them all together.
 */
package com.lorvoza.bcl_ble_flutter.bus;

import android.os.Handler;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.BleMessage;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * Hot bus between the controller and its subscribers. A post reaches every observer subscribed at
 * that moment, in order, and none subscribed later; an observer that disposes itself hears no
 * more. Posts made off the main thread (GATT and scan callbacks) are handed to the main looper,
 * because the observers answer Flutter results and event sinks.
 */
public class ResponseBus {
    /**
     * toSerialized serializes onNext calls, so emissions coming from different threads never
     * interleave.
     */
    private final Subject<BleMessage> subject = PublishSubject.<BleMessage>create().toSerialized();
    private final CompositeDisposable disposables = new CompositeDisposable();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void post(BleMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // On the main thread the emission is synchronous, so every observer has run before
            // post returns.
            subject.onNext(message);
        } else {
            mainHandler.post(() -> subject.onNext(message));
        }
    }

    public void subscribe(DisposableObserver<BleMessage> observer) {
        disposables.add(subject.subscribeWith(observer));
    }

    /**
     * Disposes every observer subscribed so far.
     */
    public void clear() {
        // CompositeDisposable.clear disposes the held observers but leaves the composite usable,
        // so later subscribe calls still work.
        disposables.clear();
    }
}
