/*
 * Holds a lock's session key as bytes, set either directly as an array or from hex text.
 */
package com.lorvoza.bcl_ble_flutter.model2;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;

/**
 * The 16-byte session key derived from the lock's 6010/6011 or key reply.
 */
public class KeyRecord extends DeviceRecord {
    private byte[] key;

    public byte[] getKey() {
        return key;
    }

    public void setKey(byte[] key) {
        this.key = key;
    }

    /**
     * The key as hex text, first byte first.
     */
    public void setKey(String hex) {
        // Example: "0A1B" gives the bytes 0A 1B; the new array replaces any earlier key.
        this.key = ByteUtils.hexToBytes(true, hex);
    }
}
