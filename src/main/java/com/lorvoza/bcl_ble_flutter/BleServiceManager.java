/*
 * Reports the Bluetooth adapter state as an integer code and can ask the user to switch the
 * adapter on. requestEnable answers through consumer at once when no prompt is needed, or later
 * through a one-shot callback handed to the status listener.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.util.Log;

final class BleServiceManager {
    void checkServiceStatus(StatusCodeConsumer consumer) {
        int status = getAdapterState();
        Log.d("native_ble_handler", "checkServiceStatus：" + status);
        consumer.accept(status);
    }

    void requestEnable(
            Activity activity,
            StatusListener listener,
            StatusCodeConsumer consumer,
            ErrorCallback errorCallback) {
        if (listener != null) {
            // Clears any callback left from an earlier request before deciding what to do.
            listener.accept(null);
        }
        if (activity == null) {
            Log.d("permissions_handler", "Unable to detect current Activity.");
            errorCallback.onError(
                    "BleHandler.BleServiceManager", "Unable to detect current Android Activity.");
            return;
        }

        int status = getAdapterState();
        // only ask the user when an adapter exists and is switched off
        boolean canEnable = status != 2 && status != 1;
        if (!canEnable) {
            consumer.accept(status);
            return;
        }

        if (listener != null) {
            listener.accept(
                    code -> {
                        consumer.accept(code);
                        listener.accept(null);
                    });
        }

        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        // The flag starts the enable prompt in a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    // 2: no adapter, 0: off, 1: on
    private int getAdapterState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return 2;
        } else {
            boolean isOpen = bluetoothAdapter.isEnabled();
            if (!isOpen) {
                return 0;
            } else {
                return 1;
            }
        }
    }

    @FunctionalInterface
    interface StatusListener {
        void accept(StatusCallback callback);
    }

    @FunctionalInterface
    interface StatusCodeConsumer {
        void accept(int status);
    }
}
