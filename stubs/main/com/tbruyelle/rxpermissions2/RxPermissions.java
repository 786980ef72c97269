// Stand-in for com.tbruyelle.rxpermissions2.RxPermissions (not served on Maven Central): called members only.
// On subscribe it asks the platform for the permissions not granted yet and emits one Permission
// for all of them, read from the activity's permission state once the answer is in.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;

public class RxPermissions {
    static final int PERMISSIONS_REQUEST_CODE = 42;

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    public Observable<Permission> requestEachCombined(final String... permissions) {
        return Observable.create(emitter -> {
            List<String> unrequested = new ArrayList<>();
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    unrequested.add(permission);
                }
            }
            if (unrequested.isEmpty()) {
                emitter.onNext(combined(permissions));
                emitter.onComplete();
                return;
            }
            activity.requestPermissions(unrequested.toArray(new String[0]), PERMISSIONS_REQUEST_CODE,
                    (asked, grantResults) -> {
                        // The grant results are ignored and state is read again, whereas the
                        // library takes each answer from grantResults.
                        emitter.onNext(combined(permissions));
                        emitter.onComplete();
                    });
        });
    }

    /** Granted if all are; shows a rationale if any refused one does. */
    private Permission combined(String[] permissions) {
        boolean granted = true;
        boolean rationale = false;
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                rationale |= activity.shouldShowRequestPermissionRationale(permission);
            }
        }
        return new Permission(granted, rationale);
    }
}
