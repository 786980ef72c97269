/*
 * Describes a device to look for, either by name and address or by manufacturer text turned into
 * bytes, and tests scan results against it for BleScanner. Name matches are case-sensitive
 * substring tests, while addresses are compared ignoring case.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.scan;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.device.AddressFormatter;

public class ScanTarget {
    private String targetAddress;
    private String targetName;
    public Integer rssiThreshold;
    public byte[] manufacturerData;
    private String manufacturerText;

    /**
     * Used by addTarget to spot duplicates: the given name must contain this target's name, or the
     * addresses must be equal ignoring case. Manufacturer bytes play no part.
     */
    boolean matchesNameOrAddress(String name, String address) {
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(this.targetName) && name.contains(this.targetName)) {
            return true;
        }
        if (TextUtils.isEmpty(this.targetAddress) || !this.targetAddress.equalsIgnoreCase(address)) {
            return false;
        }
        return true;
    }

    public ScanTarget(int rssiThreshold, String manufacturerText) {
        // A null text throws here from trim. The bytes come from the trimmed text in the platform
        // default charset, and name and address stay null.
        this.manufacturerText = manufacturerText.trim();
        this.manufacturerData = this.manufacturerText.getBytes();
        this.rssiThreshold = Integer.valueOf(rssiThreshold);
    }

    public String getTargetAddress() {
        return this.targetAddress;
    }

    public String getTargetName() {
        return this.targetName;
    }

    @Override
    public String toString() {
        return "targetName:" + this.targetName + "--targetAddress:" + this.targetAddress + "--manu:" + this.manufacturerText;
    }

    /**
     * An empty address always fails. Otherwise name, address and then manufacturer bytes are
     * tried, and the byte test needs both arrays and passes manufacturerData's length to
     * ByteUtils.startsWith. Name-and-address targets have no bytes, so they match only by name or
     * address.
     */
    boolean matches(String name, @NonNull String address, byte[] data) {
        if (TextUtils.isEmpty(address)) {
            Logger.debug("isTarget address is null !!! this is no permitted");
            return false;
        } else if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(this.targetName) && name.contains(this.targetName)) {
            return true;
        } else {
            if (!TextUtils.isEmpty(this.targetAddress) && this.targetAddress.equalsIgnoreCase(address)) {
                return true;
            }
            if (data == null || this.manufacturerData == null) {
                return false;
            }
            return ByteUtils.startsWith(this.manufacturerData, data, this.manufacturerData.length);
        }
    }

    public ScanTarget(String name, String address) {
        this.targetName = name;
        if (!TextUtils.isEmpty(address)) {
            this.targetAddress = address.toUpperCase();
        }
    }

    public ScanTarget(String name, String address, @NonNull AddressFormatter addressFormatter) {
        // The name goes through the formatter's plainAddress before it is stored.
        this.targetName = addressFormatter.plainAddress(name);
        if (!TextUtils.isEmpty(address)) {
            this.targetAddress = addressFormatter.formatAddress(address).toUpperCase();
        }
    }

    public String getManufacturerText() {
        return this.manufacturerText;
    }
}
