/*
 * Holds two integers of a lock state reply under the names offset and length; both read 0 when the
 * parser leaves them unset.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * Lock state: offset is the door state, length the battery level where the reply carries one.
 */
public class RangeRecord extends DeviceRecord {
    private int offset;
    private int length;

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }
}
