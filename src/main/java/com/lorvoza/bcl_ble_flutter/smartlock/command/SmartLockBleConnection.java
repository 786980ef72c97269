/*
 * Reassembles lock notification packets into whole frames, checks each frame's checksum with
 * SmartLockResponseHandler and forwards the decoded records to the connection's callback.
 * Notifications arrive only after service discovery has found the lock service, resolved the write
 * characteristic and enabled notifications. If the service is missing, discovery runs again.
 * Packets are processed on the handler thread, which is the only place packetBuffer is read or
 * changed.
 */
package com.lorvoza.bcl_ble_flutter.smartlock.command;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.BaseGattConnection;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class SmartLockBleConnection extends BaseGattConnection {
	private UUID serviceUuid = UUID.fromString("0000484a-ff4d-414e-5349-4f4e5f534552");

	private UUID writeCharacteristicUuid = UUID.fromString("0000b002-ff4d-414e-5349-4f4e5f534552");

	private UUID notifyCharacteristicUuid = UUID.fromString("0000b001-ff4d-414e-5349-4f4e5f534552");
	/**
	 * Holds the fragments of the frame being assembled. The first entry carries the length bytes,
	 * and the list is emptied when a frame completes or overruns.
	 */
	private List<byte[]> packetBuffer = new ArrayList<>();
	private String deviceAddress;

	public SmartLockBleConnection(Context context, BluetoothDevice device) {
		super(context, device);
		setCommand(null);
	}

 	@Override
 	public void onCharacteristicChanged(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic) {
 		super.onCharacteristicChanged(gatt, characteristic);
		if (closed){
			Logger.debug("333.onCharacteristicChanged but stopped");
			return;
		}
		// Packets from any characteristic other than the notify one are ignored; the expected UUID
		// string is lowercased before the comparison.
		if (!characteristic.getUuid().toString().equals(notifyCharacteristicUuid.toString().toLowerCase())) {
			return;
		}
		final byte[] value = characteristic.getValue();
		// Posting keeps reassembly on one thread, so packets are handled one at a time in arrival
		// order.
		handler.post(new Runnable() {
			@Override
			public void run() {
				String hex = HexUtils.toHexString(value, value.length);
				Logger.debug(tag, "onCharacteristicChanged：" + hex);
				int totalLength = 0;  // 总长度
				int length = 0; // data包含的数据长度
				// For a continuation packet the declared length comes from the first buffered
				// packet, and totalLength sums every buffered packet.
				if (!packetBuffer.isEmpty()) {
					byte[] firstData = packetBuffer.get(0);
					byte[] lengthByte = new byte[]{0x00, 0x00, firstData[6], firstData[5]};
					// 截取 data的 长度字节
					length = ByteUtils.bytesToInt(lengthByte);

					for (int i = 0; i < packetBuffer.size(); i++) {
						totalLength += packetBuffer.get(i).length; // 获取总长度
					}
				} else {
					Logger.debug(tag, "没有分包，直接取数据，来判断长度:" + ByteUtils.toHex(true, value));
					// Only a packet starting with FEFE may begin a frame; anything else that
					// arrives while the buffer is empty is dropped.
					if (!ByteUtils.toHex(true, value).startsWith("FEFE")) {
						return;
					}
					// the length bytes sit at index 5 and 6
					if (value.length < 7) {
						return;
					}
					byte[] lengthByte = new byte[]{0x00, 0x00, value[6], value[5]};
					length = ByteUtils.bytesToInt(lengthByte);
				}

				// The declared length counts the bytes after the first seven of the frame.
				// Example: with length 30, one buffered 20-byte packet and a new 17-byte packet
				// give 17 + 20 - 7 = 30, so the frame is complete; a new 10-byte packet would give
				// 23 and be buffered.
				if (length > value.length + totalLength - 7) {
					packetBuffer.add(value);
				} else if (length == value.length + totalLength - 7) {
					packetBuffer.add(value);
					byte[] bytes = ByteUtils.concat(packetBuffer);
					// Clearing before parsing means a parse failure leaves no stale fragments
					// behind.
					packetBuffer.clear();
					Logger.debug("接收到锁具回复：" + ByteUtils.toHex(true, bytes));
					try {
						SmartLockResponseHandler responseHandler = new SmartLockResponseHandler(bytes);
						boolean ok = responseHandler.verifyChecksum();
						// Frames that fail the checksum produce no callback, and parse exceptions
						// are printed and stop at this catch.
						if (ok) {
							responseHandler.onResult(new KeyedCallback() {
								@Override
								public void onEntry(String functionName, BaseRecord record) {
									callback.onEntry(functionName, record);
								}
							});
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					// More bytes arrived than were declared, so the buffered fragments and this
					// packet are discarded.
					Logger.debug(tag, "数据length为：" + length + ", 而数据实际长度为：" + (value.length - 7));
					packetBuffer.clear();
				}
			}
		});
 	}

	@Override
	public void onServicesDiscovered(BluetoothGatt gatt, int status) {
		super.onServicesDiscovered(gatt, status);
		long cost = System.currentTimeMillis()-startTime;
		Logger.debug("onServicesDiscovered-->cost  :" + cost + " millis");
		if (status == BluetoothGatt.GATT_SUCCESS) {
			BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
			if (service != null) {
				// The write characteristic is looked up only while it is unset, so a repeated
				// discovery keeps the first one found.
				if (writeCharacteristic == null) {
					writeCharacteristic = service.getCharacteristic(writeCharacteristicUuid);
				}
				enableNotification(serviceUuid, notifyCharacteristicUuid, null, true);
				return;
			}
		}
		// Discovery is re-run until discoverAttempts reaches 3, then error 1010 is reported and the
		// connection is closed.
		if (discoverAttempts<3){
			Logger.info(tag,"discoverServices");
			bluetoothGatt.discoverServices();
			discoverAttempts++;
		}else{
			this.reportError(1010);
			disconnect(false);
		}

	}

	public void setDeviceAddress(String address) {
		deviceAddress = address;
	}

	@Override
	public SmartLockCommand getCommand() {
    	// Casts the inherited command; the constructor leaves it null, and a command of another
    	// type throws ClassCastException.
    	return  (SmartLockCommand)command;
	}
}
