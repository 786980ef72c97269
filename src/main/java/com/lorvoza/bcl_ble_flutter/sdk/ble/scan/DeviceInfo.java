/*
 * Wraps a found BluetoothDevice with the scan record and signal value that BleScanner attaches,
 * and matches it against a name, address or record text.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;

public class DeviceInfo {
    private BluetoothDevice device;
    private byte[] scanRecord;
    private Integer rssi;
    private String recordText;

    public DeviceInfo(BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
        if (bluetoothDevice == null) {
            throw new NullPointerException("bluetoothDevice can't be null!!");
        }
    }

    public String getAddress() {
        return this.device.getAddress();
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public byte[] getScanRecord() {
        return this.scanRecord;
    }

    public Integer getRssi() {
        return this.rssi;
    }

    public String getRecordText() {
        return this.recordText;
    }

    public String getName() {
        return this.device.getName();
    }

    /**
     * Arrays shorter than two bytes are ignored, which keeps any earlier record and text.
     * Otherwise the copy is taken with bounds 0 and data.length - 1, and recordText decodes it in
     * the platform default charset.
     */
    public void setScanRecord(byte[] data) {
        if (data != null && data.length > 1) {
            this.scanRecord = ByteUtils.copyRange(data, 0, data.length - 1);
            this.recordText = new String(this.scanRecord);
        }
    }

    public void setRssi(Integer value) {
        this.rssi = value;
    }

    /**
     * Tries name, then address, then record text, and returns on the first hit. The name is a
     * case-insensitive substring test. Addresses are compared with colons removed and case
     * ignored, so "aa:bb:cc:dd:ee:ff" equals "AABBCCDDEEFF". Record text must be equal ignoring
     * case.
     */
    public boolean matches(String name, String address, String record) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(getName()) && getName().toUpperCase().contains(name.toUpperCase())) {
            return true;
        }
        if (!TextUtils.isEmpty(address) && !TextUtils.isEmpty(getAddress()) && getAddress().replace(":", "").equalsIgnoreCase(address.replace(":", ""))) {
            return true;
        }
        if (TextUtils.isEmpty(record) || TextUtils.isEmpty(this.recordText)) {
            return false;
        }
        return this.recordText.equalsIgnoreCase(record);
    }
}
