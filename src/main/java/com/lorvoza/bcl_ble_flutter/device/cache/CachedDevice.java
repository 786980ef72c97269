/*
 * Pairs a BluetoothDevice with a millisecond timestamp that DeviceCache compares against its
 * one-hour expiry; DeviceCache refreshes an entry by storing a new instance rather than calling
 * setTimestamp.
 */
package com.lorvoza.bcl_ble_flutter.device.cache;

import android.bluetooth.BluetoothDevice;

import java.io.Serializable;

public class CachedDevice implements Serializable

{
    private BluetoothDevice device;
    private long timestamp;

    public CachedDevice(BluetoothDevice device, long timestamp)
    {
        this.device = device;
        this.timestamp = timestamp;
    }

    public BluetoothDevice getDevice()
    {
        return device;
    }

    public long getTimestamp()
    {
        return timestamp;
    }

    public void setDevice(BluetoothDevice device)
    {
        this.device = device;
    }

    public void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }
}
