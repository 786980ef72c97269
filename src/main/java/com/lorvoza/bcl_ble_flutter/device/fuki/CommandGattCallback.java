/*
 * Reassembles a lock's reply frames from BLE notifications and passes each complete one on for
 * decryption and result dispatch. Once discovery finds the lock's service, the write
 * characteristic is cached and notifications on the notify characteristic are enabled. Failed
 * discovery is retried while discoverAttempts is below 3; after that, error 1010 is reported and
 * the connection is dropped. Each notification is processed on the inherited handler. Its bytes
 * are added to a chunk cache until the frame length read from the header is reached. The frame is
 * then checked for its markers, passed with the current command's response to FukiDecryptor,
 * checksum-verified and reported. The cache is cleared when a frame completes, when a new head
 * arrives and at the end of each command cycle.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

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
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class CommandGattCallback extends BaseGattConnection {

    /**
     * The frame markers are matched as text against the hex string from ByteUtils.toHex, not as
     * bytes.
     */
    private static final String HEAD_MARK = "FEFE";
    private static final String TAIL_MARK = "3B";


    /**
     * These are the lock's service, the characteristic commands are written to, and the
     * characteristic whose notifications carry replies.
     */
    private UUID serviceUuid = UUID.fromString("0000484a-ff4d-414e-5349-4f4e5f534552");
    private UUID writeCharUuid = UUID.fromString("0000b002-ff4d-414e-5349-4f4e5f534552");
    private UUID notifyCharUuid = UUID.fromString("0000b001-ff4d-414e-5349-4f4e5f534552");


    public CommandGattCallback(Context context, BluetoothDevice bluetoothDevice) {
        super(context, bluetoothDevice);
        setCommand(null);
    }

    /**
     * Holds the chunks of a frame still arriving, in arrival order. The first chunk always starts
     * at a head marker, and ByteUtils.concat of the list rebuilds the frame so far.
     */
    private List<byte[]> pendingPackets = new ArrayList<>(); //分包缓存器

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Notifications are ignored once closed, and also when they come from any other
        // characteristic. The value is read now, then processed later on the handler, so chunks
        // are handled one at a time in arrival order.
        if (closed || !characteristic.getUuid().toString().equals(notifyCharUuid.toString().toLowerCase()))
            return;
        final byte[] value = characteristic.getValue();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug(tag, "onCharacteristicChanged：" + HexUtils.toHexString(value));
                //回包可能被分成多包，相对指令头偏移 6、7 的两个字节表示指令内容长度
                int packetLengthByteIndex = 7;
                int packetListSize = pendingPackets.size();

                String valueHex = ByteUtils.toHex(true, value);
                int valueLengthInBytes = value.length;

                //开始处理数据
                int valueIndexHead = valueHex.indexOf(HEAD_MARK);
                int cmdLengthInBytes = 0;
                int consumedInBytes = 0;
                // This is the continuation path: a partial frame is cached and this chunk does not
                // itself begin with the head marker. A chunk that does begin with it skips this
                // path and abandons the partial frame at the clear below.
                if (packetListSize > 0 && valueIndexHead != 0) {
                    byte[] prePacket = ByteUtils.concat(pendingPackets);
                    int prePacketLengthInBytes = prePacket.length;

                    Logger.debug(tag, "onCharacteristicChanged 333 已经分过包了，准备处理当前包，已有包字节长度：" + prePacketLengthInBytes);

                    // Take 5 cached bytes: the length field at offsets 6 and 7 is not there yet,
                    // so this chunk is joined only to read it. prePacketLengthInBytes still holds
                    // the cached count of 5.
                    if (prePacketLengthInBytes <= packetLengthByteIndex) {
                        //整合分包数据
                        prePacket = ByteUtils.concat(new byte[][]{prePacket, value});
                    }

                    if (prePacket.length <= packetLengthByteIndex) {
                        //长度字段尚未收全，继续缓存分包
                        pendingPackets.add(value);
                        return;
                    }

                    byte[] lengthBytes = new byte[]{0, 0, prePacket[packetLengthByteIndex], prePacket[packetLengthByteIndex - 1]};

                    int valueCmdLengthInBytes = ByteUtils.bytesToInt(lengthBytes);
                    //指令内容长度 + 9 字节固定部分
                    cmdLengthInBytes = valueCmdLengthInBytes + 9;

                    // The count is measured against the cached bytes only, so it is how many bytes
                    // of this chunk finish the frame. For example, content length 5 gives a
                    // 14-byte frame, and with 10 bytes cached, 4 more are needed.
                    int needLength = cmdLengthInBytes - prePacketLengthInBytes;

                    // After the clear, consumedInBytes stays 0, so the head search below scans
                    // this whole chunk.
                    if (needLength <= 0) {
                        //缓存的分包与长度字段不符，丢弃
                        pendingPackets.clear();
                    } else if (valueLengthInBytes < needLength) {
                        //包内容不足，依然需要分包
                        pendingPackets.add(value);
                        Logger.debug(tag, "onCharacteristicChanged 333-2 结束一次包处理，添加分包，已分包次数：" + pendingPackets.size() + " 指令目标长度：" + cmdLengthInBytes + "  已缓存指令长度：" + (prePacketLengthInBytes + valueLengthInBytes));
                        return;
                    } else {
                        //整合包，发送
                        byte[] valuePre = ByteUtils.copyRange(value, 0, needLength);
                        pendingPackets.add(valuePre);
                        consumedInBytes = needLength;

                        handleCommandBytes(ByteUtils.concat(pendingPackets));
                    }
                }

                //处理首次的包，完整指令以 "FEFE" 开头、"3B" 结尾
                // The head is looked for after the bytes a finished frame took, on byte boundaries.
                valueIndexHead = valueHex.indexOf(HEAD_MARK, consumedInBytes * 2);
                // An odd hex index means the match straddles two bytes, e.g. "1FEFE0" matches at
                // index 1, so the search moves on to a byte-aligned match. A failed search gives
                // -1, and -1 % 2 is -1 in Java, which ends the loop.
                while (valueIndexHead % 2 == 1) {
                    valueIndexHead = valueHex.indexOf(HEAD_MARK, valueIndexHead + 1);
                }
                // The cache is already empty on every path that reaches here, so without a head
                // the rest of the chunk is simply dropped.
                if (valueIndexHead < 0) {
                    return;
                }
                // The alignment above makes this division exact, e.g. hex index 6 is byte 3.
                valueIndexHead = valueIndexHead / 2;

                // A head here starts a new frame, so any partial frame cached earlier is
                // discarded.
                pendingPackets.clear();

                Logger.debug(tag, "onCharacteristicChanged 111 检测到回复指令开始 ，指令头 位置：" + valueIndexHead);

                int contentLengthByteIndex = valueIndexHead + packetLengthByteIndex;

                // The length field sits at head+6 and head+7, so it can only be read when the
                // chunk extends past head+7.
                if (valueLengthInBytes > contentLengthByteIndex) {

                    byte[] lengthByte = new byte[]{0, 0, value[contentLengthByteIndex], value[valueIndexHead + 6]};

                    int valueCmdLengthInBytes = ByteUtils.bytesToInt(lengthByte);
                    cmdLengthInBytes = valueCmdLengthInBytes + 9;

                    // For example, with the head at byte 2 and content length 5, the frame is 14
                    // bytes, so the chunk needs at least 16.
                    if (valueLengthInBytes >= cmdLengthInBytes + valueIndexHead) {

                        handleCommandBytes(ByteUtils.copyRange(value, valueIndexHead, cmdLengthInBytes));
                        return;
                    }
                }
                //包内容不足，依然需要分包
                byte[] valuePre = ByteUtils.copyRange(value, valueIndexHead, valueLengthInBytes - valueIndexHead);
                // Otherwise everything from the head to the end of the chunk becomes the first
                // cached chunk. cmdLengthInBytes logs as 0 when the length field was not yet
                // readable.
                pendingPackets.add(valuePre);
                Logger.debug(tag, "onCharacteristicChanged 222 首次处理包，添加分包，已分包次数：" + pendingPackets.size() + " 指令目标长度：" + cmdLengthInBytes + "  已缓存指令长度：" + valuePre.length);
            }
        });
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // The flag stays true on every path except exhausted retries, and it is handed to
        // enableNotification and disconnect.
        boolean success = true;
        if (status == BluetoothGatt.GATT_SUCCESS) {
            BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
            if (service != null) {
                // Only the first successful discovery sets the write characteristic; later
                // discoveries keep it.
                if (writeCharacteristic == null) {
                    writeCharacteristic = service.getCharacteristic(writeCharUuid);
                }
                enableNotification(serviceUuid, notifyCharUuid, null, success);
                return;
            }
        }

        // This branch covers both a failed status and a missing service.
        if (discoverAttempts < 3) {
            Logger.info(tag, "discoverServices");
            bluetoothGatt.discoverServices();
            ++discoverAttempts;
            return;
        } else {
            reportError(1010);
            success = false;
        }

        this.disconnect(success);
    }

    /**
     * 处理接收到的二进制 指令
     */
    private void handleCommandBytes(byte[] bytes) {
        // The cache is cleared first, so a frame that is rejected or throws never leaves stale
        // chunks behind.
        pendingPackets.clear();
        String contentHex = ByteUtils.toHex(true, bytes);

        // A frame whose length matched but whose markers don't is only logged.
        if (contentHex.startsWith(HEAD_MARK) && contentHex.endsWith(TAIL_MARK)) {
            Logger.debug(tag, "onCharacteristicChanged 444 onGetCommandBytes 结束一次指令包处理，获取到了正确格式的指令：" + contentHex);
            Logger.debug(tag, "onCharacteristicChanged 555 接收到锁具回复指令 长度：" + bytes.length + " 内容：" + HexUtils.toHexString(bytes));

            try {
                // Any exception here, including a failed cast in getCommand, is printed and
                // the frame is dropped.
                LockResponseHandler response = new LockResponseHandler(FukiDecryptor.decrypt(bytes, getCommand().getResponse()));
                // Results are dispatched only when the checksum holds; otherwise the frame is
                // dropped without a report.
                if (response.verifyChecksum()) {
                    response.onResult(new KeyedCallback<DeviceRecord>() {
                        @Override
                        public void onEntry(String type, DeviceRecord record) {

                            // Each entry first updates the state for its type with 1, then goes to
                            // the connection's listener.
                            CommandGattCallback.this.updateState(type, 1);
                            CommandGattCallback.this.callback.onEntry(type, record);
                        }
                    });
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        } else {
            Logger.debug(tag, "onCharacteristicChanged 这个指令不对啊：" + contentHex);
        }
    }

    @Override
    protected void onCommandCycleEnd() {
        super.onCommandCycleEnd();
        //结束指令 缓存包清空
        Logger.debug(tag, "指令周期结束，清空mByteList");
        // A partial frame left from one command must not be joined with replies to the next.
        pendingPackets.clear();
    }

    @Override
    public FukiLockCommand getCommand() {
        // Throws ClassCastException when the command is not a FukiLockCommand.
        return (FukiLockCommand) command;
    }
}
