/*
 * Callback taking an integer status; requestEnable's lambda forwards it to its consumer.
 */
package com.lorvoza.bcl_ble_flutter;

public interface StatusCallback {
    void onStatus(int status);
}
