/*
 * Session callbacks: ready, incoming DeviceInfo messages, connect, disconnect, timeout,
 * cancellation and text errors.
 */
package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.DeviceInfo;

public interface BleListener {
    void onReady();
    void onMessage(DeviceInfo data);
    void onConnected();
    void onDisconnected();
    void onTimeout();
    void onCancel();
    void onError(String description);
}
