/*
 * Builds the lock's binary command frames and queues them as BleRequest objects. Most send methods
 * start a body with BaseCommand.newCommand and a hex command code, append fixed-width parameters,
 * wrap the result with buildFrame and pass it to sendFrame. sendFrame applies a 10-second timeout
 * and a tag looked up in CommandCodes.RESPONSE_NAMES. buildFrame calls buildPacket, which stamps
 * the per-instance sequence byte and then increments it. As a result, every frame built through
 * buildFrame is numbered in build order, including the firmware slices that buildUpgradePackets
 * stores in an UpgradeHolder instead of queueing.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.command.BaseCommand;
import com.lorvoza.bcl_ble_flutter.command.CommandCodes;
import com.lorvoza.bcl_ble_flutter.command.CommandHelper;
import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.zip.CRC32;

public class FukiLockCommand extends BaseCommand {
    private static final String TAG = "FukiLockCommand";
    /**
     * buildPacket stamps this counter into each packet. As a byte it wraps from 127 to -128, so
     * the value on the wire cycles through 0x00-0xFF.
     */
    byte sequence = 0;// 包序号，每组装一个包加1
    private byte[] response;

    /**
     * Fills the BaseCommand framing fields read by buildFrame. The header goes before the
     * checksum, reserved goes after it, and footer goes after the packet.
     */
    public FukiLockCommand() {
        header = ByteUtils.hexToBytes(false, "FEFE");
        footer = ByteUtils.hexToBytes(false, "");
        reserved = ByteUtils.hexToBytes(false, "0000");
    }


    /**
     * 加密算法 暂不需要
     */
    private byte[] buildPacket(List<byte[]> bodyByteArray, boolean isEncrypted) {
        // Packet layout: sequence byte, encryption field, two-byte body length, then the body
        // parts. The length counts the concatenated body; for example, parts of 2 and 4 bytes give
        // a length of 6.
        byte[] bodyFormatArray = ByteUtils.concat(bodyByteArray);
        //***************装载Packet
        byte[] sn = new byte[1];
        sn[0] = sequence;
        // Post-increment: this packet carries the current value and the next call gets one more.
        sequence++;

        //装载加密方式
        String Encryption = isEncrypted ? "" : "";
        byte[] encryption = ByteUtils.hexToBytes(false, Encryption);
        //装载参数长度
        byte[] formatLength = ByteUtils.intToTwoBytes(false, bodyFormatArray.length);
        List<byte[]> numList = new ArrayList<>();
        numList.add(encryption);
        numList.add(formatLength);
        byte[] deviceNumber = ByteUtils.concat(numList);
        //顺序：sn，加密方式,参数长度,装载参数
        List<byte[]> contentAll = new ArrayList<>();

        contentAll.add(sn);
        contentAll.add(deviceNumber);
        if ("01".equalsIgnoreCase(Encryption)) {
            try {
                int paddingLen = bodyFormatArray.length % 16;
                if (paddingLen > 0) {
                    byte[] paddingBuf = new byte[16 - paddingLen];
                    byte[] newFormatArray = new byte[bodyFormatArray.length + paddingBuf.length];
                    System.arraycopy(bodyFormatArray, 0, newFormatArray, 0, bodyFormatArray.length);
                    System.arraycopy(paddingBuf, 0, newFormatArray, bodyFormatArray.length, paddingBuf.length);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // The parts are appended one by one instead of as bodyFormatArray, but the resulting
            // bytes are the same as the concatenation that was measured above.
            contentAll.addAll(bodyByteArray);
        }
        return ByteUtils.concat(contentAll);
    }


    /**
     * Frame layout: header, two-byte checksum, reserved, two-byte packet length, packet, footer.
     * The checksum covers reserved through footer but not the header. Any change to the field
     * order must therefore update both lists so that they stay the same.
     */
    private byte[] buildFrame(List<byte[]> array, boolean isEncrypted) {
        byte[] packet = buildPacket(array, isEncrypted);
        // The cast to short means the packet length must stay below 32768 bytes to fit this
        // two-byte field.
        byte[] lengthBytes = ByteUtils.shortToBytes(true, (short) packet.length);
        List<byte[]> crc = new ArrayList<>();
        crc.add(reserved);
        crc.add(lengthBytes);
        crc.add(packet);
        crc.add(footer);

        // The short cast keeps only the low 16 bits of the checksum value.
        byte[] crcArray = ByteUtils.shortToBytes(true, (short) ChecksumUtils.checksum(ByteUtils.concat(crc)));
        List<byte[]> bodyByteArray = new ArrayList<>();
        bodyByteArray.add(header);
        bodyByteArray.add(crcArray);
        bodyByteArray.add(reserved);
        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(packet);
        bodyByteArray.add(footer);
        return ByteUtils.concat(bodyByteArray);
    }

    @Override
    public void sendUserId(String id, String tag) {
        // Body: command code, then the id converted from hex with the true flag. sendUserName
        // builds the same body under a different code.
        byte[] deviceNumberByte = ByteUtils.hexToBytes(true, id);
        List<byte[]> bodyByteArray = newCommand("6041");
        bodyByteArray.add(deviceNumberByte);
        byte[] data = buildFrame(bodyByteArray, false);
        sendFrame(data, tag, true);
    }


    @Override
    public void sendUserName(String id, String tag) {
        byte[] deviceNumberByte = ByteUtils.hexToBytes(true, id);
        List<byte[]> bodyByteArray = newCommand("6061");
        bodyByteArray.add(deviceNumberByte);
        byte[] data = buildFrame(bodyByteArray, false);
        sendFrame(data, tag, true);
    }

    public byte[] getResponse() {
        return response;
    }


    @Override
    public void sendLockQuery(String tag) {
        List<byte[]> bodyByteArray = newCommand("6071");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }


    public void sendControl(String action, String tag) {
        List<byte[]> bodyByteArray = newCommand("5001");

        // Two value bytes: the first is 1 or 0 depending on action, and the second is always 0.
        byte[] value_byte = new byte[2];
        byte[] time_byte;

        if ("".equalsIgnoreCase(action)) {
            value_byte[0] = 0x01;
            time_byte = "".getBytes();
        } else {
            value_byte[0] = 0x00;
            time_byte = "".getBytes();
        }

        value_byte[1] = 0x00;

        bodyByteArray.add(value_byte);
        bodyByteArray.add(time_byte);

        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendShutdown(String tag) {
        List<byte[]> bodyByteArray = newCommand("6051");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }


    @Override
    public void sendPassword(String password, String tag) {
        // The password arrives as hex text and is converted to raw bytes with HexUtils instead of
        // ByteUtils.hexToBytes.
        byte[] passwordBytes = HexUtils.toBytes(password);
        List<byte[]> bodyByteArray = newCommand("6013");
        bodyByteArray.add(passwordBytes);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }


    @Override
    public void sendReboot(String tag) {
        List<byte[]> bodyByteArray = newCommand("6091");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendReset(String tag) {
        List<byte[]> bodyByteArray = newCommand("6081");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendCommand(String name) {
        if (CommandCodes.CommandNames.GET_LOCK_STATUS.equals(name)) {
            sendReboot(name);
        }
    }

    /**
     * The body is only the command code, as in sendLockQuery, sendShutdown, sendReboot and
     * sendReset.
     */
    public void sendQuery(String tag) {
        List<byte[]> bodyByteArray = newCommand("6007");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    @Deprecated
    public void switchLock(int model, String tag) {
        // A model outside 1-3 leaves this as a single zero byte from the initial allocation.
        byte[] model_byte = new byte[1];
        if (model == 1) {
            model_byte = new byte[]{(byte) 0x01};
        } else if (model == 2) {
            model_byte = new byte[]{(byte) 0x02};
        } else if (model == 3) {
            model_byte = new byte[]{(byte) 0x03};
        }
        List<byte[]> bodyByteArray = newCommand("");
        bodyByteArray.add(model_byte);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendHandshake(String tag) {
        List<byte[]> bodyByteArray = newCommand("");
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendEncryptedBytes(byte[] password, String tag) {
        // Exactly 16 bytes are required. Null or any other length is logged and dropped, and
        // nothing is queued.
        if (password == null || password.length != 16) {
            Logger.log(TAG, "error bytes len  ");
            return;
        }
        List<byte[]> bodyByteArray = newCommand("6011");
        bodyByteArray.add(password);
        byte[] content = buildFrame(bodyByteArray, false);
        // Of all the methods that call sendFrame, this is the only one that queues with
        // expectResponse false.
        sendFrame(content, tag, false);
    }


    @Override
    @Deprecated
    public void sendNameLegacy(String name, String tag) {

        //***************装载参数
        byte[] nameBytes = name.getBytes();
        byte[] lengthBytes = new byte[]{(byte) nameBytes.length};

        List<byte[]> bodyByteArray = newCommand("6021");
        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(nameBytes);
        // Framed with BaseCommand.packBody instead of buildFrame, so buildPacket is not called and
        // sequence does not advance.
        sendFrame(packBody(bodyByteArray), tag, true);
    }

    private void sendFrame(byte[] data, String tag, boolean expectResponse) {
        // Every command sent through here gets a fixed 10000 ms timeout.
        enqueue(data, tag, 10000, expectResponse);
    }

    private void enqueue(byte[] data, String tag, int timeout, boolean expectResponse) {
        BleRequest request = new BleRequest();
        request.data = data;
        request.expectResponse = expectResponse;
        request.timeout = timeout;

        // The lookup key is built by CommandHelper.toHexPair from the bytes at offsets 13 and 12
        // of the finished frame. When RESPONSE_NAMES has no entry for it, the caller's tag is used
        // instead.
        String cmd = CommandHelper.toHexPair(data, 13, 12) ;
        String name = CommandCodes.RESPONSE_NAMES.get(cmd);
        Logger.log("addToQueue--》"+"externalTag:"+tag+"--->"+cmd+"--func--"+name);
        request.tag = TextUtils.isEmpty(name) ? tag:name;
        enqueue(request);
    }


    @Override
    public void login(String id, String name, String tag) {
        List<byte[]> bodyByteArray = newCommand("6021");
        bodyByteArray.add(ByteUtils.hexToBytes(false, id));

        byte[] nameBytesTmp = name.getBytes();
        // The name field is always 13 bytes, cut or zero-padded, and the length byte before it
        // holds the real count, capped at 13. For example, a 5-byte name gives length 5, then 5
        // name bytes and 8 zeros.
        byte[] nameBytes = new byte[13];
        int nameLength = Math.min(nameBytesTmp.length, nameBytes.length);
        byte[] lengthBytes = new byte[]{(byte) nameLength};
        System.arraycopy(nameBytesTmp, 0, nameBytes, 0, nameLength);
        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(nameBytes);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendPin(String pin, String tag) {
        List<byte[]> bodyByteArray = newCommand("6021");
        // Uses the same command code as login, but puts the fixed byte FF where login puts the
        // user id.
        bodyByteArray.add(ByteUtils.hexToBytes(false, "FF"));

        // The PIN is zero-padded to 16 bytes, and the length byte records its converted size
        // before padding. A PIN that converts to more than 16 bytes makes arraycopy throw
        // IndexOutOfBoundsException.
        byte[] pinBytes = new byte[16];
        byte[] pinBytesRes = ByteUtils.hexToBytes(true, pin);

        byte[] lengthBytes = new byte[]{(byte) pinBytesRes.length};

        System.arraycopy(pinBytesRes, 0, pinBytes, 0, pinBytesRes.length);

        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(pinBytes);

        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendSetup(String userId, long start, long end, int model, int status, int slot, String name, String tag) {
        final byte[] userIdBytes = ByteUtils.hexToBytes(true, userId);
        // start and end are cast from long to int, so only their low 32 bits are sent, as four
        // bytes each.
        final byte[] startTimeBytes = ByteUtils.intToBytes(false, (int) start);
        final byte[] endTimeBytes = ByteUtils.intToBytes(false, (int) end);
        final byte[] modelBytes = ByteUtils.intToTwoBytes(false, model);
        //参数准备
        byte[] statusBytes = new byte[1];
        // A status outside 1-2, or a slot outside 1-6, leaves a single zero byte.
        if (status == 1) {
            statusBytes = new byte[]{(byte) 0x01};
        } else if (status == 2) {
            statusBytes = new byte[]{(byte) 0x02};
        }
        byte[] slotBytes = new byte[1];
        if (slot == 1) {
            slotBytes = new byte[]{(byte) 0x01};
        } else if (slot == 2) {
            slotBytes = new byte[]{(byte) 0x02};
        } else if (slot == 3) {
            slotBytes = new byte[]{(byte) 0x03};
        } else if (slot == 4) {
            slotBytes = new byte[]{(byte) 0x04};
        } else if (slot == 5) {
            slotBytes = new byte[]{(byte) 0x05};
        } else if (slot == 6) {
            slotBytes = new byte[]{(byte) 0x06};
        }
        //***************装载名字
        final byte[] nameBytes = name.getBytes();
        // The one-byte name length wraps for names longer than 255 bytes. The name itself is sent
        // unpadded, unlike in login.
        final byte[] lengthBytes = new byte[]{(byte) nameBytes.length};

        // Fields have no separators, so this order and each field's width define the layout: user
        // id, start, end, two-byte model, status, slot, name length, name.
        List<byte[]> bodyByteArray = newCommand("6031");
        bodyByteArray.add(userIdBytes);
        bodyByteArray.add(startTimeBytes);
        bodyByteArray.add(endTimeBytes);
        bodyByteArray.add(modelBytes);
        bodyByteArray.add(statusBytes);
        bodyByteArray.add(slotBytes);
        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(nameBytes);

        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendValue(String property, int value, String tag) {
        // property is a hex string converted to the identifier bytes. Any value other than 0 or 1
        // is sent as 0.
        byte[] valueBytes = ByteUtils.hexToBytes(false, property);

        byte[] value_byte = new byte[1];
        if (value == 1) {
            value_byte = new byte[]{(byte) 0x01};
        } else if (value == 0) {
            value_byte = new byte[]{(byte) 0x00};
        }

        List<byte[]> bodyByteArray = newCommand("0005");
        bodyByteArray.add(valueBytes);
        bodyByteArray.add(value_byte);
        // Like sendNameLegacy, this is framed with packBody, so sequence does not advance.
        byte[] content = packBody(bodyByteArray);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendConfig(int startTime, int autoLock, int alarm, int lockDirection, int anit_password, int Acoustic, int silent_mode, int rockVoice, int leaveSetting, int mobileModel, String tag) {
        Logger.log(TAG, "设置的锁具配置时间：" + startTime + "-->" + TimeFormat.formatSeconds(startTime));
        //标记参数顺序
        //将时间戳转换为4byte
        byte[] startTimeBytes = ByteUtils.intToBytes(true, startTime);
        //参数准备
        byte[] isAutoLockingBytes = new byte[1];
        if (autoLock == 1) {
            isAutoLockingBytes = new byte[]{(byte) 0x01};
        } else if (autoLock == 0) {
            isAutoLockingBytes = new byte[]{(byte) 0x00};
        }

        byte[] isAntiProizingBytes = new byte[1];
        if (alarm == 0) {
            isAntiProizingBytes = new byte[]{(byte) 0x00};
        } else if (alarm == 1) {
            isAntiProizingBytes = new byte[]{(byte) 0x01};
        } else if (alarm == 2) {
            isAntiProizingBytes = new byte[]{(byte) 0x02};
        } else if (alarm == 3) {
            isAntiProizingBytes = new byte[]{(byte) 0x03};
        }
        //属性4
        byte[] rightHandOpeningBytes = new byte[1];
        if (lockDirection == 0) {
            rightHandOpeningBytes = new byte[]{(byte) 0x00};
        } else if (lockDirection == 1) {
            rightHandOpeningBytes = new byte[]{(byte) 0x01};
        } else if (lockDirection == 2) {
            rightHandOpeningBytes = new byte[]{(byte) 0x02};
        } else if (lockDirection == 3) {
            rightHandOpeningBytes = new byte[]{(byte) 0x03};
        }
        //属性5
        byte[] passwordBytes = new byte[1];
        if (anit_password == 1) {
            passwordBytes = new byte[]{(byte) 0x01};
        } else if (anit_password == 0) {
            passwordBytes = new byte[]{(byte) 0x00};
        }

        byte[] isSIlentModelBytes = new byte[1];
        if (Acoustic == 1) {
            isSIlentModelBytes = new byte[]{(byte) 0x01};
        } else if (Acoustic == 0) {
            isSIlentModelBytes = new byte[]{(byte) 0x00};
        }

        byte[] isAutoUnLockBytes = new byte[1];
        if (silent_mode == 1) {
            isAutoUnLockBytes = new byte[]{(byte) 0x01};
        } else if (silent_mode == 0) {
            isAutoUnLockBytes = new byte[]{(byte) 0x00};
        }

        byte[] bellModelBytes = new byte[1];
        if (rockVoice == 1) {
            bellModelBytes = new byte[]{(byte) 0x01};
        } else if (rockVoice == 0) {
            bellModelBytes = new byte[]{(byte) 0x00};
        } else if (rockVoice == 2) {
            bellModelBytes = new byte[]{(byte) 0x02};
        }

        byte[] autoBiddingBolt_bytes = new byte[1];
        if (leaveSetting == 1) {
            autoBiddingBolt_bytes = new byte[]{(byte) 0x01};
        } else if (leaveSetting == 0) {
            autoBiddingBolt_bytes = new byte[]{(byte) 0x00};
        }

        byte[] bluetooth_open_modelBytes = new byte[1];
        if (mobileModel == 0) {
            bluetooth_open_modelBytes = new byte[]{(byte) 0x00};
        } else if (mobileModel == 1) {
            bluetooth_open_modelBytes = new byte[]{(byte) 0x01};
        } else if (mobileModel == 2) {
            bluetooth_open_modelBytes = new byte[]{(byte) 0x02};
        }


        List<byte[]> bodyByteArray = newCommand("");

        // Body after the code: a 4-byte time, then nine one-byte options in parameter order
        // (autoLock, alarm, lockDirection, anit_password, Acoustic, silent_mode, rockVoice,
        // leaveSetting, mobileModel), 13 bytes in all.
        bodyByteArray.add(startTimeBytes);
        bodyByteArray.add(isAutoLockingBytes);
        bodyByteArray.add(isAntiProizingBytes);
        bodyByteArray.add(rightHandOpeningBytes);
        bodyByteArray.add(passwordBytes);
        bodyByteArray.add(isSIlentModelBytes);
        bodyByteArray.add(isAutoUnLockBytes);
        bodyByteArray.add(bellModelBytes);
        bodyByteArray.add(autoBiddingBolt_bytes);
        bodyByteArray.add(bluetooth_open_modelBytes);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public void sendUpgradeHeader(byte[] data, String type, String version, int desModel, String tag) {
        // data must not be null, because its length and CRC are read without a check.
        final byte[] lengthBytes = ByteUtils.intToBytes(true, data.length);
        final byte[] typeBytes = ByteUtils.hexToBytes(true, type);
        final byte[] versionBytes = ByteUtils.hexToBytes(true, version);

        byte[] desModelBytes = new byte[1];

        if (desModel == 1) {
            desModelBytes[0] = (byte) 0x01;
        } else if (desModel == 2) {
            desModelBytes[0] = (byte) 0x02;
        } else if (desModel == 3) {
            desModelBytes[0] = (byte) 0x03;
        } else {
            // A desModel outside 1-3 returns before anything is built or queued, so sequence does
            // not advance.
            return;
        }

        // The CRC32 is computed over the whole image. getValue holds it in the low 32 bits of a
        // long, and the int cast keeps exactly those bits.
        CRC32 crc32 = new CRC32();
        crc32.update(data);
        long value = crc32.getValue();

        //将CRC32转换为4byte
        final byte[] crcBytes = ByteUtils.intToBytes(true, (int) value);

        List<byte[]> bodyByteArray = newCommand("");
        bodyByteArray.add(lengthBytes);
        bodyByteArray.add(typeBytes);
        bodyByteArray.add(versionBytes);
        bodyByteArray.add(crcBytes);
        bodyByteArray.add(desModelBytes);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }

    @Override
    public UpgradeHolder buildUpgradePackets(int sliceSize, byte[] data, int desModel, String tag) {

        // The holder is created before validation, but every failure path returns null, so callers
        // never receive a partly filled holder.
        UpgradeHolder holder = new UpgradeHolder();
        holder.setResultCode(desModel);
        holder.setData(data);

        // The slice size must be from 1 to 999, which also keeps it within the two-byte slice-size
        // field.
        if (sliceSize <= 0 || sliceSize >= 1000) {
            Logger.log("单包长度异常："+sliceSize );
            return null;
        }

        if (data == null || data.length == 0) {
            Logger.log(TAG, "");
            return null;
        }

        int dataLength = data.length;

        final byte[] lengthBytes = ByteUtils.intToBytes(true, dataLength);

        byte[] desModelBytes = new byte[1];

        if (desModel == 1) {
            desModelBytes[0] = (byte) 0x01;
        } else if (desModel == 2) {
            desModelBytes[0] = (byte) 0x02;
        } else if (desModel == 3) {
            desModelBytes[0] = (byte) 0x03;
        } else {
            return null;
        }

        // Ceiling division: 2500 bytes in slices of 512 gives 4 full slices plus a remainder of
        // 452, so 5 packets with a last slice of 452 bytes. 2048 bytes gives exactly 4 packets,
        // and the last slice is a full 512 bytes.
        int totalPackets = dataLength / sliceSize;
        int lastPacketLength = dataLength % sliceSize;

        if (lastPacketLength == 0) {
            lastPacketLength = sliceSize;
        } else {
            totalPackets++;
        }
        Logger.log(TAG,"准备发送升级内容，总长度："+dataLength+""+totalPackets+"");

        holder.setTotalPackets(totalPackets);

        for (int i = 0; i < totalPackets; i++) {

            // The slice index is a two-byte short, so it is exact only up to 32767.
            final byte[] indexBytes = ByteUtils.shortToBytes(true, (short) i);

            boolean isLastPacket = i == (totalPackets - 1);

            final byte[] sliceSizeBytes = ByteUtils.shortToBytes(true, (short) (isLastPacket ? lastPacketLength : sliceSize));

            int currentPacketSize = (isLastPacket ? lastPacketLength : sliceSize);


            byte[] frameBytes = new byte[currentPacketSize];
            // Slice i starts at offset i*sliceSize. In the 2500-byte example, the last slice
            // starts at 2048 and copies 452 bytes, ending exactly at the end of the data.
            System.arraycopy(data, i * sliceSize, frameBytes, 0, currentPacketSize);


            List<byte[]> bodyByteArray = newCommand("");
            bodyByteArray.add(lengthBytes);
            bodyByteArray.add(desModelBytes);
            bodyByteArray.add(indexBytes);
            bodyByteArray.add(sliceSizeBytes);
            bodyByteArray.add(frameBytes);

            // Each slice goes through buildFrame, so building the holder advances sequence once
            // per slice, even though nothing is queued here.
            byte[] content = buildFrame(bodyByteArray, false);

            BleRequest request = new BleRequest();
            request.data = content;
            // Slices are stored in the holder by index instead of being enqueued, and each is
            // marked as not expecting a response.
            request.expectResponse = false;
            request.tag = CommandCodes.RESPONSE_NAMES.get("");

            holder.putPacket(i, request);
        }

        return holder;
    }

    @Override
    public void sendInitialTime(long initialTime, String tag) {

        // initialTime is cast to int, so only its low 32 bits are sent, written with the true flag
        // like the time in sendConfig.
        byte[] timeBytes = ByteUtils.intToBytes(true, (int) initialTime);

        Logger.log(TAG,"设置初始化时间sendInitialTime："+initialTime);

        List<byte[]> bodyByteArray = newCommand("6001");
        bodyByteArray.add(timeBytes);
        byte[] content = buildFrame(bodyByteArray, false);
        sendFrame(content, tag, true);
    }


}
