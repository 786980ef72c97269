/*
 * Single-method callback that is handed a width and a height as ints.
 */
package com.lorvoza.bcl_ble_flutter.callback;

public interface DimensionListener
{

    void onDimensionsChanged(int w, int h);
}
