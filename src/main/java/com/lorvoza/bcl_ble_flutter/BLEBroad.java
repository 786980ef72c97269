/*
 * Receives Bluetooth adapter broadcasts and turns the two settled states into 1 or 0 for one
 * stored callback.
 */
package com.lorvoza.bcl_ble_flutter;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reports the adapter turning on (1) or off (0) to the callback set by requestEnable. The turning
 * states are not reported, so a pending requestOpenBle answers only with the final state.
 */
public class BLEBroad extends BroadcastReceiver {
    /**
     * Null until set, and broadcasts that arrive before then are dropped; setting it again
     * replaces the earlier callback.
     */
    private StatusCallback statusCallback;

    public void setStatusCallback(StatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction()) || statusCallback == null) {
            return;
        }
        // A missing extra reads as BluetoothAdapter.ERROR, which matches neither branch and is
        // dropped, as are the turning states.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            statusCallback.onStatus(1);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            statusCallback.onStatus(0);
        }
    }
}
