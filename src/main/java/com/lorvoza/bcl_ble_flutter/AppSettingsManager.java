/*
 * Starts the application-details settings screen for this package and answers through the boolean
 * callback either way. The answer is true once startActivity returns, and false when anything
 * thrown along the way is caught and logged.
 */
package com.lorvoza.bcl_ble_flutter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.util.Log;

/**
 * Opens this app's page in the system settings; answers true when the page was started.
 */
final class AppSettingsManager {
    private static final String TAG = "AppSettingsManager";

    void openAppSettings(Context context, OpenAppSettingsSuccessCallback successCallback, ErrorCallback errorCallback) {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            // NEW_TASK lets the start work from a Context that is not an Activity, such as the
            // application context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            successCallback.onSuccess(true);
        } catch (Exception ex) {
            Log.d(TAG, "openAppSettings failed: " + ex);
            successCallback.onSuccess(false);
        }
    }

    @FunctionalInterface
    interface OpenAppSettingsSuccessCallback {
        void onSuccess(boolean appSettingsOpenedSuccessfully);
    }
}
