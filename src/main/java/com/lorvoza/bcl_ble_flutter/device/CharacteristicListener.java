package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

/**
 * Characteristic changes pair an operation name with a BaseRecord. onError reports an error code,
 * onStateChanged the link state (2 ready, 0 dropped).
 */
public interface CharacteristicListener {
    void onCharacteristicChanged(String operation, BaseRecord data);
    void onError(int code);
    void onStateChanged(int state);
}
