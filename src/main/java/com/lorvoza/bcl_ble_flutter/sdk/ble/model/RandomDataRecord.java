/*
 * A BaseRecord holding the random bytes of a connect reply; the array is stored and returned by
 * reference, not copied.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.model;

import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

/**
 * The smart lock's connect reply: four random bytes.
 */
public class RandomDataRecord extends BaseRecord {
    private byte[] randomData;

    public byte[] getRandomData() {
        return randomData;
    }

    public void setRandomData(byte[] randomData) {
        this.randomData = randomData;
    }
}
