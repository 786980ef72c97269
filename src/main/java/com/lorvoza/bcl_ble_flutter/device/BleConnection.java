/*
 * Contract for one device link: connect with a reconnect flag and timeout, disconnect, queue
 * commands or send single requests, and attach dimension and characteristic listeners. Setters set
 * the MTU, retry count and auto-connect. The getters expose status, the current command and the
 * callback.
 */
package com.lorvoza.bcl_ble_flutter.device;

import android.bluetooth.BluetoothDevice;

import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.callback.DimensionListener;
import com.lorvoza.bcl_ble_flutter.command.BaseCommand;

public interface BleConnection {
    int getStatus();
    boolean isTarget(BluetoothDevice btDevice);
    void connect(boolean reconnect, int timeout);
    void disconnect();

    void enqueue(BaseCommand cmd);

    void send(BleRequest request);

    void setDimensionListener(DimensionListener dimensionListener);

    void setCharacteristicListener(CharacteristicListener characteristicListener);

    CharacteristicListener getGattCallback();

    void setMtu(int mtu);

    void setRetryCount(int retry);

    void setAutoConnect(boolean autoConnect);

    BaseCommand getCommand();
}
