// Stand-in for RxAndroid 2's io.reactivex.android.schedulers.AndroidSchedulers (served as an AAR
// only): mainThread() runs work on Android's main Looper.
package io.reactivex.android.schedulers;

import android.os.Handler;
import android.os.Looper;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

public final class AndroidSchedulers {
    /**
     * Unlike RxAndroid, delayed work waits in real time, not on the looper's clock.
     */
    private static final Scheduler MAIN_THREAD = Schedulers.from(command -> new Handler(Looper.getMainLooper()).post(command));

    private AndroidSchedulers() {
    }

    public static Scheduler mainThread() {
        return MAIN_THREAD;
    }
}
