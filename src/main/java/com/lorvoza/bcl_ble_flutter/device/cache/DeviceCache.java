/*
 * Keeps one process-wide map from address strings to BluetoothDevice entries, each stamped with
 * the time it was added or last read. getInstance returns the single instance, built lazily
 * through the holder class. An entry leaves the map only when it is read after expiry, or through
 * the remove and clear methods.
 */
package com.lorvoza.bcl_ble_flutter.device.cache;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.concurrent.ConcurrentHashMap;

public class DeviceCache

{

    private ConcurrentHashMap<String, CachedDevice> devices = new ConcurrentHashMap<>();

    /**
     * One hour, 3,600,000 ms.
     */
    private static final long EXPIRY_MILLIS = 60 * 60 * 1000;

    public static DeviceCache getInstance()
    {
        return DeviceCache.InstanceHolder.INSTANCE;
    }

    // Returns the cached device and refreshes its timestamp, or drops it once it is older than an hour.
    public BluetoothDevice getDevice(@NonNull String macAddress)
    {
        CachedDevice cachedDevice = devices.get(macAddress);
        if (cachedDevice != null)
        {
            long timestamp = cachedDevice.getTimestamp();
            long now = System.currentTimeMillis();
            BluetoothDevice device = cachedDevice.getDevice();
            // An entry stored at 0 ms is kept by a read at 3,599,999 ms; a read at 3,600,000 ms
            // removes it and returns null.
            if (now - timestamp < EXPIRY_MILLIS)
            {
                CachedDevice cachedDeviceNew = new CachedDevice(device, now);
                // Swaps only if the map still holds the old entry, so a concurrent addDevice is
                // not overwritten; the device is returned either way.
                this.devices.replace(macAddress, cachedDevice, cachedDeviceNew);
                return device;
            }
            else
            {
                removeByAddress(macAddress);
            }
        }

        return null;
    }

    public void addDevice(@NonNull BluetoothDevice device)
    {
        // Adding the same address again replaces the earlier entry and restarts its hour.
        String macAddress = device.getAddress();
        CachedDevice cachedDevice = new CachedDevice(device, System.currentTimeMillis());
        this.devices.put(macAddress, cachedDevice);
    }

    private void removeByAddress(@NonNull String macAddress)
    {
        this.devices.remove(macAddress);
    }

    public void removeDevice(@NonNull BluetoothDevice device)
    {
        String macAddress = device.getAddress();
        this.devices.remove(macAddress);
    }

    public void removeAddresses(@NonNull String... macAddress)
    {
        for (String address : macAddress)
        {
            // Null or empty addresses are skipped.
            if (TextUtils.isEmpty(address))
                continue;
            this.devices.remove(address);
        }
    }

    public void clearAll()
    {
        this.devices.clear();
    }

    private static class InstanceHolder
    {
        private static final DeviceCache INSTANCE = new DeviceCache();
    }
}
