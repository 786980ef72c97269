/*
 * Specializes the base GATT connection for a lock that exposes one service holding a write
 * characteristic and a notify characteristic. Once discovery succeeds, it caches the write
 * characteristic and enables notifications; each descriptor-write completion is then reported to
 * the inherited callback as "enableSender". Each notification value is captured on the GATT
 * callback thread and posted to the inherited handler. There it is passed through
 * ByteUtil.encryptBytes and parsed by LockResponseHandler, which hands a command name and record
 * back through updateState and the callback. Failed discovery is retried up to three times before
 * error 1010 and a disconnect.
 */
package com.lorvoza.bcl_ble_flutter.lock.protocol;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.BaseGattConnection;
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BleLockConnection extends BaseGattConnection {

    //蓝牙服务
    private UUID serviceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    //蓝牙写端口
    private UUID writeUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    //蓝牙通知端口
    private UUID notifyUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    private List<byte[]> packetQueue = new ArrayList<>();
    private String pendingCommand;


    public BleLockConnection(Context context, BluetoothDevice bluetoothDevice) {
        super(context,bluetoothDevice);
        setCommand(null);
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications that arrive after close are dropped before any work is posted.
        if(closed) return;

        // Only changes on the notify characteristic are parsed; every other characteristic stops
        // after the base class handling.
        if (characteristic.getUuid().toString().equals(notifyUuid.toString().toLowerCase())) {
            final byte[] raw = characteristic.getValue();
            handler.post(new Runnable() {
                @Override
                public void run() {

                    byte[] packets = ByteUtil.encryptBytes(raw, ByteUtil.ENCRYPTION_OFFSET, ByteUtil.ENCRYPTION_KEY);
                    LockResponseHandler rsp = new LockResponseHandler(packets);

                    try {
                        // Frames that do not start with the AA header are dropped without any
                        // callback.
                        if (!rsp.isValid()) {
                            return;
                        }

                        rsp.onResult(new KeyedCallback<DeviceRecord>() {
                            @Override
                            public void onEntry(String command, DeviceRecord response) {
                                // The command name is passed to updateState with 1 before the same
                                // name and record reach the outer callback.
                                updateState(command, 1);
                                callback.onEntry(command, response);
                            }
                        });

                    }catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Logger.debug(tag, "onDescriptorWrite");
        // Every descriptor write, whatever its status, is reported as "enableSender" with a null
        // record.
        callback.onEntry("enableSender", null);

    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);

        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
            if (service != null) {
              // A write characteristic that is already set is kept; only a missing one is looked
              // up in the discovered service.
              if (writeCharacteristic == null) {
                writeCharacteristic = service.getCharacteristic(writeUuid);
              }
              enableNotification(serviceUuid, notifyUuid,null, true);
              return;
            }
        }

        // Reached on a failed status or a missing service. While discoverAttempts is below 3,
        // discovery is retried; once it reaches 3, error 1010 is reported and the link is dropped.
        if (discoverAttempts < 3) {
            Logger.debug(tag, "discoverServices");
            bluetoothGatt.discoverServices();
            discoverAttempts++;
        } else {
            reportError(1010);
            disconnect(false);
        }
    }

    public void setPendingCommand(String command) {
        pendingCommand = command;
    }

    @Override
    public LockCommand getCommand() {
        // A null command stays null through the cast; a command of any other type throws
        // ClassCastException.
        return (LockCommand) command;
    }
}
