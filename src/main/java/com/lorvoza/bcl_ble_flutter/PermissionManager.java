/*
 * Maps permission_handler group numbers to manifest permissions through namesOf, then checks them,
 * asks whether a rationale is due, or requests them. Each call answers at most once, through
 * either its success or its error callback. The check and the rationale query answer at once.
 * requestPermissions answers at once when nothing is missing; otherwise it answers later, from a
 * listener it adds to the given registry, which must deliver the Activity's permission results to
 * that listener.
 */
package com.lorvoza.bcl_ble_flutter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Permission checks and requests with permission_handler's codes: group 3 is location (28
 * Bluetooth scan, 30 Bluetooth connect); status 0 denied, 1 granted. requestPermissions asks for
 * what scanning and connecting need on the running API and answers the result under group 3.
 */
final class PermissionManager {
    private static final String TAG = "PermissionManager";
    private static final String ERROR_CODE = "PermissionHandler.PermissionManager";
    /**
     * The request code passed to requestPermissions. The listener answers only results carrying it
     * and returns false for all others.
     */
    private static final int PERMISSION_CODE = 24;
    private static final int GROUP_LOCATION = 3;

    void checkPermissionStatus(int permission, Context context, Activity activity,
                               CheckPermissionsSuccessCallback successCallback, ErrorCallback errorCallback) {
        List<String> names = namesOf(permission);
        if (names == null) {
            errorCallback.onError(ERROR_CODE, "Unknown permission group: " + permission);
            return;
        }
        // Falls back to the plain Context when no Activity is attached. With both null,
        // checkSelfPermission throws NullPointerException.
        Context current = activity != null ? activity : context;
        // Every name must be granted for 1; the first one not granted answers 0. An empty list,
        // which groups 28 and 30 give below API 31, has nothing to check and answers 1.
        for (String name : names) {
            if (current.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                successCallback.onSuccess(0);
                return;
            }
        }
        successCallback.onSuccess(1);
    }

    void shouldShowRequestPermissionRationale(int permission, Activity activity,
                                              ShouldShowRequestPermissionRationaleSuccessCallback successCallback,
                                              ErrorCallback errorCallback) {
        // A rationale needs an Activity, so unlike the status check a missing one is an error and
        // not a fallback.
        if (activity == null) {
            Log.d(TAG, "Unable to detect current Activity.");
            errorCallback.onError(ERROR_CODE, "Unable to detect current Android Activity.");
            return;
        }
        List<String> names = namesOf(permission);
        if (names == null) {
            errorCallback.onError(ERROR_CODE, "Unknown permission group: " + permission);
            return;
        }
        // Answers true if any name wants a rationale; an empty list answers false.
        for (String name : names) {
            if (activity.shouldShowRequestPermissionRationale(name)) {
                successCallback.onSuccess(true);
                return;
            }
        }
        successCallback.onSuccess(false);
    }

    void requestPermissions(Activity activity, PermissionRegistry permissionRegistry,
                            RequestPermissionsSuccessCallback successCallback, ErrorCallback errorCallback) {
        if (activity == null || permissionRegistry == null) {
            Log.d(TAG, "Unable to detect current Activity.");
            errorCallback.onError(ERROR_CODE, "Unable to detect current Android Activity.");
            return;
        }
        List<String> missing = new ArrayList<>();
        // The BLE names are asked for whatever group the caller means. Only the names not yet
        // granted go into missing, so a repeated request asks only for those.
        for (String name : bleNames()) {
            if (activity.checkSelfPermission(name) != PackageManager.PERMISSION_GRANTED) {
                missing.add(name);
            }
        }
        Map<Integer, Integer> result = new HashMap<>();
        // When nothing is missing the answer is {3: 1}, given at once without prompting and
        // without adding a listener.
        if (missing.isEmpty()) {
            result.put(GROUP_LOCATION, 1);
            successCallback.onSuccess(result);
            return;
        }
        // The listener stays registered; it answers its own request once and ignores later ones.
        permissionRegistry.addListener(new PluginRegistry.RequestPermissionsResultListener() {
            private boolean answered = false;

            @Override
            public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // answered stops a later result with the same code, such as one from a newer
                // request, from reaching a listener that has already answered.
                if (requestCode != PERMISSION_CODE || answered) {
                    return false;
                }
                answered = true;
                // Status starts at 1 only when results came back, and any denial sets it to 0.
                // Example: [GRANTED, DENIED] gives 0, [GRANTED, GRANTED] gives 1, and an empty
                // array gives 0.
                int status = grantResults.length > 0 ? 1 : 0;
                for (int grant : grantResults) {
                    if (grant != PackageManager.PERMISSION_GRANTED) {
                        status = 0;
                    }
                }
                // This is the map made before the listener was added, so the answer always holds
                // the single key 3 whatever was requested.
                result.put(GROUP_LOCATION, status);
                successCallback.onSuccess(result);
                // Returning true tells the registry this listener handled the result.
                return true;
            }
        });
        // The request is made only after the listener is added, so even a result that comes back
        // at once finds it.
        activity.requestPermissions(missing.toArray(new String[0]), PERMISSION_CODE);
    }

    private static List<String> bleNames() {
        // Copied into a new ArrayList because namesOf returns a fixed-size Arrays.asList, on which
        // add throws UnsupportedOperationException.
        List<String> names = new ArrayList<>(namesOf(GROUP_LOCATION));
        // From API 31, scan and connect are runtime permissions and join the request; below that
        // only the two location names are asked for.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            names.add(Manifest.permission.BLUETOOTH_SCAN);
            names.add(Manifest.permission.BLUETOOTH_CONNECT);
        }
        return names;
    }

    /**
     * Returns null for an unknown group, which the callers report as an error. Groups 28 and 30
     * give an empty list below API 31, not null.
     */
    private static List<String> namesOf(int permission) {
        switch (permission) {
            case GROUP_LOCATION:
                return Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
            case 28:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? Arrays.asList(Manifest.permission.BLUETOOTH_SCAN) : new ArrayList<>();
            case 30:
                return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                        ? Arrays.asList(Manifest.permission.BLUETOOTH_CONNECT) : new ArrayList<>();
            default:
                return null;
        }
    }

    @FunctionalInterface
    interface ActivityRegistry {
        void addListener(PluginRegistry.ActivityResultListener listener);
    }

    /**
     * Lets the caller decide how listeners reach the Activity's permission results, for example
     * Flutter's ActivityPluginBinding::addRequestPermissionsResultListener.
     */
    @FunctionalInterface
    interface PermissionRegistry {
        void addListener(PluginRegistry.RequestPermissionsResultListener listener);
    }

    @FunctionalInterface
    interface RequestPermissionsSuccessCallback {
        /**
         * Keys are group numbers and values are statuses; requestPermissions only ever fills key
         * 3.
         */
        void onSuccess(Map<Integer, Integer> results);
    }

    @FunctionalInterface
    interface CheckPermissionsSuccessCallback {
        void onSuccess(int permissionStatus);
    }

    @FunctionalInterface
    interface ShouldShowRequestPermissionRationaleSuccessCallback {
        void onSuccess(boolean shouldShowRequestPermissionRationale);
    }
}
