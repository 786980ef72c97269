/*
 * Forwards each device that classic Bluetooth discovery finds to a BleScanner, and ignores every
 * other broadcast that reaches this receiver.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Classic discovery results: each found device goes to the scanner with its RSSI.
 */
public class DiscoveryReceiver extends BroadcastReceiver {
    private final BleScanner scanner;

    public DiscoveryReceiver(BleScanner scanner) {
        this.scanner = scanner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // Classic discovery gives no scan record, so null goes in its place; Short.MIN_VALUE
            // is the RSSI when the intent carries none.
            scanner.onDeviceFound(device, null, intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE));
        }
    }
}
