/*
 * Decodes one lock response frame into a record and delivers it to a keyed callback. A key is
 * built with CommandHelper.toHexByte from rawData and index 2, and looked up in
 * CommandTable.COMMAND_NAMES. The random-password reply goes through replyWithData. Every other
 * command goes through dispatch, which checks the status byte at index 3 before choosing a parser
 * for that command. Parsers read fixed indices of rawData directly, or through the ByteReader
 * positioned at 14. Callers run isValid before onResult, because onResult does not repeat the
 * header check.
 */
package com.lorvoza.bcl_ble_flutter.lock.protocol;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.binary.ByteReader;
import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.command.CommandHelper;
import com.lorvoza.bcl_ble_flutter.device.ResultListener;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;
import com.lorvoza.bcl_ble_flutter.model2.KeyRecord;
import com.lorvoza.bcl_ble_flutter.model2.LevelRecord;
import com.lorvoza.bcl_ble_flutter.model2.RangeRecord;
import com.lorvoza.bcl_ble_flutter.crypto.CipherUtils;

public class  LockResponseHandler implements ResultListener {
    protected byte[] rawData;
    protected byte[] payload;
    protected ByteReader parser;
    public LockResponseHandler(byte[] rawData) {
        this.rawData = rawData;
        // A null array throws NullPointerException here, before any validation runs.
        this.parser = new ByteReader(false, rawData, rawData.length - 1);
    }

    private final String tag = "MKLockResponseHandler";


    /**
     * 解析添加键相关的指令回复
     */
    private DeviceRecord parseSimpleResult() {
        DeviceRecord model = new DeviceRecord();
        // The serial is the hex of the second-to-last byte; for a 7-byte frame that is rawData[5].
        model.setSerial(ByteUtils.byteToHex(rawData[rawData.length - 2]));
        return model;
    }

    private BaseRecord parseCommonResult() {
        DeviceRecord model = new DeviceRecord();
        fillCommonResult(model);
        return model;
    }

    private DeviceRecord emptyResult() {
        return new DeviceRecord();
    }

    private BaseRecord generateSecurityKey() {
        byte[] rom = new byte[16];
        // Sixteen consecutive bytes are read starting from reader position 14.
        parser.setPosition(14);
        for (int i = 0; i < rom.length; i++) {
            rom[i] = parser.readByte();
        }

        // rom[1] is placed first, so the code is built from the first two bytes in reverse of
        // their order in the frame.
        byte[] corpBytes = new byte[]{rom[1], rom[0]};
        short corpToShort = ByteUtils.bytesToShort(corpBytes);

        Logger.info("厂商编码：" + corpToShort);
        String shuffKey;
        // A code of 0 selects one fixed string and any other code selects the other; that string's
        // bytes are appended after all 16 rom bytes before hashing.
        if (corpToShort == 0) {
            shuffKey = "RLkqKKM9Vx";
        } else {
            shuffKey = "yCvEj4QSfq";
        }
        byte[] sbts = shuffKey.getBytes();
        byte[] combination = ByteUtils.concat(new byte[][]{rom, sbts});

        String securityKeyStr = CipherUtils.digest(combination);

        // The digest's hex text is turned back into bytes to form the key, so the key length
        // follows from CipherUtils.digest.
        byte[] securityKey = ByteUtils.hexToBytes(true, securityKeyStr);
        KeyRecord model = new KeyRecord();
        model.setKey(securityKey);
        return model;
    }


    /**
     * 同步门锁状态
     */
    private DeviceRecord parseLockStatus() {
        RangeRecord model = new RangeRecord();

        // Frames of five bytes or fewer return the record with its offset and length left at their
        // defaults.
        if(rawData.length > 5){
            // A 1 in byte 2 maps to offset 1 and a 2 maps to offset 3; any other value leaves the
            // offset unset.
            if(rawData[2] == (byte) 1) {
                model.setOffset(1);
            } else if (rawData[2] == (byte) 2) {
                model.setOffset(3);
            }

            // Byte 5 is matched by its hex form: 00→20, 04→40, 08→60, 10→80, 20→100, and anything
            // else→-1. For example, 0x10 stores length 80.
            String lockStatus = ByteUtils.byteToHex(rawData[5]);
            int status = -1;
            if("00".equals(lockStatus))
                status = 20;
            else if("04".equals(lockStatus))
                status = 40;
            else if("08".equals(lockStatus))
                status = 60;
            else if("10".equals(lockStatus))
                status = 80;
            else if("20".equals(lockStatus))
                status = 100;
            model.setLength(status);
        }

        Logger.info("MKLockResponseHandler", "门锁状态：" + model.getOffset());

        return model;
    }


    /**
     * 获取正在指令的回复码
     */
    private int getStatusCode() {
        // The signed byte is returned, so 0xFF also yields -1, the same value a frame of four
        // bytes or fewer produces.
        if(rawData.length > 4){
            return rawData[3];
        }else{
            return -1;
        }

    }

    /**
     * 获取最大发包长度
     */
    private BaseRecord parseMaxPackageLen() {
        LevelRecord model = new LevelRecord();
        fillCommonResult(model);

        if (model.isEnabled()) {
            byte[] bytes = new byte[2];
            // The last byte is skipped and the two bytes before it are taken in reverse. For a
            // frame ending 0x01, 0x02, X, bytesToShort receives {0x02, 0x01}.
            bytes[0] = rawData[rawData.length - 2];
            bytes[1] = rawData[rawData.length - 3];
            short maxPackageLen = ByteUtils.bytesToShort(bytes);
            Logger.info("MKLockResponseHandler", "maxPackageLen:" + maxPackageLen);
            model.setMinLevel(maxPackageLen);
        }
        return model;
    }

    private void extractPayload() {
        // The first and last bytes are dropped: a 6-byte frame yields rawData[1..4]. A 1-byte
        // frame throws NegativeArraySizeException.
        payload = new byte[rawData.length - 2];
        System.arraycopy(rawData, 1, payload, 0, payload.length);
    }


    public short checksum(byte[] data) {
        return (short) ChecksumUtils.checksum(data);
    }

    //设置原始数据类型
    public void setRawData(byte[] rawData) {
        this.rawData = rawData;
    }

    //获取原始数据类型
    public byte[] getRawData() {
        return rawData;
    }

    public boolean isValid() {
        String rawDataStr = HexUtils.toHexString(rawData, rawData.length);
        Logger.info("MKLockResponseHandler", "收到设备回复，解密指令字符串：" + rawDataStr);
        // This passes only when the hex text begins with "AA", that is, when the first byte
        // renders as AA.
        if (!rawDataStr.startsWith("AA")) {
            Logger.info("MKLockResponseHandler", "开头不是AA app收到无效数据：" + rawDataStr);
            return false;
        }

        return true;
    }

    @Override
    public void onResult(final KeyedCallback<DeviceRecord> callback) {
        extractPayload();
        String key = CommandHelper.toHexByte(rawData, 2);
        String function = CommandTable.COMMAND_NAMES.get(key);
        Logger.info("MKLockResponseHandler", "MKLockResponseHandler command:" + key + "------->function:" + function);
        // An unknown key and a null callback both end without any result.
        if (TextUtils.isEmpty(function) || callback == null) {
            Logger.info("MKLockResponseHandler", "no such command function or callback defined  ~~~~~~~~~~~~~~~");
            return;
        }

        // The random-password reply skips dispatch's status check, so it is always delivered.
        if (key.equals(CommandTable.CommandPayloads.randomPassHex())) {
            replyWithData(callback, function);
            return;
        }
        dispatch(callback, key, function);

    }

    /**
     * 解析 byte取出实际数据
     */
    public static String bytesToString(byte[] buf) {
        // Zero bytes are skipped rather than ending the string, and each byte is widened to char,
        // so {0x41, 0x00, 0x42} gives "AB".
        StringBuffer out = new StringBuffer();
        for (byte b : buf) {
            if (b != 0x00)
                out.append((char) b);
        }

        return out.toString();
    }

    /**
     * 处理存在返回数据的指令。
     */
    public void replyWithData(final KeyedCallback<DeviceRecord> callback, final String function) {
        final DeviceRecord model = new DeviceRecord();
        // Frames longer than four bytes put bytes 3 to 6 into the serial and are marked enabled
        // with status "1". Shorter frames deliver a bare record carrying only the payload.
        if(rawData.length > 4){
            byte[] addressData = new byte[4];
            System.arraycopy(rawData, 3, addressData, 0, addressData.length);
            model.setSerial(ByteUtils.toHex(false,addressData));
            model.setEnabled(true);
            model.setStatus("1");
        }


        model.setPayload(rawData);
        callback.onEntry(function, model);
    }

    private void dispatch(KeyedCallback<DeviceRecord> callback, String key, String function) {


        BaseRecord model = null;
        int status = getStatusCode();
        //非0不成功，则使用默认model处理数据
        if (status != 0) {
            model = new DeviceRecord();
            model.setEnabled(false);
            model.setCode(status);
        } else {
            try {
                // Open and close share the lock-status parser, and add-password returns a serial.
                // Each other listed command returns an empty record that carries only the raw
                // payload.
                if (key.equals(CommandTable.CommandPayloads.openLockHex()) || key.equals(CommandTable.CommandPayloads.closeLockHex())) {
                    model = parseLockStatus();
                } else if (key.equals(CommandTable.CommandPayloads.bellHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.lockDirectionHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.settingsHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.rtdsHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.addPassHex())) {
                    model = parseSimpleResult();
                } else if (key.equals(CommandTable.CommandPayloads.delPassHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.adminPassHex())) {
                    model = emptyResult();
                } else if (key.equals(CommandTable.CommandPayloads.transPassHex())) {
                    model = emptyResult();
                } else if (key.equals("11")) {
                    model = emptyResult();
                }
                // A key that matches no branch leaves model null, so nothing is delivered for it.
                if (null != model) {
                    model.setEnabled(true);
                }
            } catch (Exception e) {
                // A parser that throws leaves model null, so the failure is only logged and no
                // callback fires.
                e.printStackTrace();
                Logger.info("MKLockResponseHandler", "解析锁发给app的指令异常 " + e.toString());
            }
        }
        if (null != model) {
            // Every delivered record carries the whole raw frame as its payload. The raw
            // KeyedCallback cast lets a BaseRecord pass where DeviceRecord is declared.
            model.setPayload(rawData);
            ((KeyedCallback) callback).onEntry(function, model);
        }
    }


    //填充回复码处理
    private void fillCommonResult(@NonNull DeviceRecord model) {
        // The position is reset to 14 on every call, so earlier reads do not shift it; the byte's
        // hex is parsed as an unsigned code from 0 to 255.
        parser.setPosition(14);
        String result = ByteUtils.byteToHex(parser.readByte());
        Logger.info("MKLockResponseHandler", "setCommonResult result:" + result);
        int code = Integer.parseInt(result, 16);
        // Code 1 means success with address "0". Code 0 maps to address "1", and codes 2 to 9 map
        // to their own digit. Any other code leaves the address unset and sets the name to
        // "undefined"; for example, 0x0A gives status "10".
        if (code == 1) {
            Logger.info("MKLockResponseHandler", "结果码：成功");
            model.setDeviceName("success");
            model.setStatus("1");
            model.setAddress("0");
        } else {
            Logger.info("MKLockResponseHandler", "结果码：失败");
            model.setDeviceName("error");
            model.setStatus(String.valueOf(code));
            if (code == 0) {
                model.setAddress("1");
            } else if (code == 2) {
                model.setAddress("2");
            } else if (code == 3) {
                model.setAddress("3");
            } else if (code == 4) {
                model.setAddress("4");
            } else if (code == 5) {
                model.setAddress("5");
            } else if (code == 6) {
                model.setAddress("6");
            } else if (code == 7) {
                model.setAddress("7");
            } else if (code == 8) {
                model.setAddress("8");
            } else if (code == 9) {
                model.setAddress("9");
            } else {
                model.setDeviceName("undefined");
            }
        }
    }
}
