package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

/**
 * Characteristic changes pair an operation name with a BaseRecord. onWrite reports a count.
 */
public interface CharacteristicListener {
    void onCharacteristicChanged(String operation, BaseRecord data);
    void onWrite(int count);
    void onMtuChanged(int mtu);
}
