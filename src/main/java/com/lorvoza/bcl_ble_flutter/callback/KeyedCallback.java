/*
 * Single-method callback handed a string key and one result typed as a BaseRecord subclass.
 */
package com.lorvoza.bcl_ble_flutter.callback;

import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

public interface KeyedCallback<T extends BaseRecord>
{

    void onEntry(String key, T result);
}
