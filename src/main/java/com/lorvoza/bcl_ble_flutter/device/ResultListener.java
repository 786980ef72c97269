/*
 * Single callback receiving a result wrapped in KeyedCallback<DeviceRecord>.
 */
package com.lorvoza.bcl_ble_flutter.device;

import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;

public interface ResultListener {
    public void onResult(KeyedCallback<DeviceRecord> result);
}
