/*
 * Parses one reply frame from a lock into a DeviceRecord and hands it to a callback. The raw frame
 * goes to CommandFrame, which supplies the data, reader, header and checksum fields used here.
 * onResult copies the bytes after the 12-byte header into buffer for logging, builds the command
 * code from data[13] and data[12], and looks up its function name in CommandCodes.RESPONSE_NAMES.
 * It then picks one private parser. Most parsers first call setCommonResult on the result byte at
 * data[14], then read fixed offsets in data; two-byte and four-byte fields are mostly copied with
 * the higher-offset byte first before ByteUtils converts them.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.command.CommandCodes;
import com.lorvoza.bcl_ble_flutter.command.CommandFrame;
import com.lorvoza.bcl_ble_flutter.command.CommandHelper;
import com.lorvoza.bcl_ble_flutter.crypto.CipherUtils;
import com.lorvoza.bcl_ble_flutter.device.ResultListener;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;
import com.lorvoza.bcl_ble_flutter.model2.DeviceConfig;
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;
import com.lorvoza.bcl_ble_flutter.model2.EntryListRecord;
import com.lorvoza.bcl_ble_flutter.model2.KeyRecord;
import com.lorvoza.bcl_ble_flutter.model2.LevelRecord;
import com.lorvoza.bcl_ble_flutter.model2.ListRecord;
import com.lorvoza.bcl_ble_flutter.model2.NameListRecord;
import com.lorvoza.bcl_ble_flutter.model2.ProfileRecord;
import com.lorvoza.bcl_ble_flutter.model2.RangeRecord;
import com.lorvoza.bcl_ble_flutter.model2.ScheduleEntry;
import com.lorvoza.bcl_ble_flutter.model2.TextRecord;
import com.lorvoza.bcl_ble_flutter.model2.TimeSlot;
import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.util.TimeFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * 锁具返回指令的解析handler
 */
public class LockResponseHandler extends CommandFrame implements ResultListener {
    private final String tag =  "FukiLockResponseHandler";

    private static final String DIGITS = "0123456789";

    private byte[] buffer2;

    /**
     * Length of the fixed frame header; extractPayload copies everything from this index on.
     */
    private final int headerLength = 12;

    /**
     * Index 14: past the header and the two command bytes, where the result byte sits;
     * parseCipherReply also starts its 16 bytes here.
     */
    private final int payloadOffset = headerLength + 2;

    /**
     * The frame array is passed to CommandFrame unchanged; nothing is parsed until onResult runs.
     */
    public LockResponseHandler(byte[] input) {
        super(input);
    }

    /**
     * Used for commands whose reply holds only a result code, so the record carries just the
     * status fields that setCommonResult fills.
     */
    private DeviceRecord parseCommon() {
        DeviceRecord record = new DeviceRecord();
        setCommonResult(record);
        return record;
    }

    /**
     * 0X6010或0X6011
     */
    private DeviceRecord parseCipherReply() {
        // Reads data[14] to data[29] through the shared reader; a frame shorter than 30 bytes
        // throws, and the catch in onResult logs it.
        byte[] buffer = new byte[16];
        reader.setPosition(payloadOffset);
        for (int i = 0; i < buffer.length; i++) {
            buffer[i] = reader.readByte();
        }
        // 厂商编码
        short vendorCode = ByteUtils.bytesToShort(new byte[]{buffer[1], buffer[0]});

        Logger.log(tag, "解析锁具返回指令 厂商编码：" + vendorCode);
        byte[] cipheringKey;
        // The vendor code is built from buffer[1] then buffer[0]. Zero selects the first salt
        // string and any other value selects the second.
        if (vendorCode == 0) {
            cipheringKey = "YOUR_SALT_0".getBytes();
        } else {
            cipheringKey = "YOUR_SALT_1".getBytes();
        }
        // The salt bytes are appended after the 16 reply bytes, and that whole array is the only
        // input to CipherUtils.transform.
        byte[] combination = ByteUtils.concat(buffer, cipheringKey);

        byte[] key = CipherUtils.transform(combination);

        String keyBytes = ByteUtils.bytesToAscii(true, key);

        // setCommonResult is not called, so this record's status fields are not set here; only the
        // key text is.
        KeyRecord keyReply = new KeyRecord();
        keyReply.setKey(keyBytes);
        return keyReply;
    }


    /**
     * 获取锁具配置(0X60B0)
     */
    private DeviceRecord parseLockConfig() {
        DeviceConfig config = new DeviceConfig();

        setCommonResult(config);

        // The remaining fields are read only when the result byte was 1. On failure the record
        // keeps just the error status.
        if (config.isEnabled()) {//成功获取锁具配置
            byte[] timeBytes = new byte[4];
            // The four time bytes at data[15..18] are passed in frame order, without the reversal
            // used elsewhere. The value is treated as seconds, since it is logged through
            // formatSeconds.
            System.arraycopy(data, 15, timeBytes, 0, 4);
            long timestamp = ByteUtils.bytesToInt(true, timeBytes);
            config.setTimestamp(timestamp);//锁具时间
            Logger.log(tag, timestamp + "-获取锁具配置 " + "锁具时间:" + TimeFormat.formatSeconds(timestamp));
            // data[19] to data[27] are stored one raw byte per setting, so a successful reply must
            // be at least 28 bytes long.
            config.setBatteryLevel(data[19]);
            config.setVolume(data[20]);
            config.setBrightness(data[21]);
            config.setMode(data[22]);
            config.setSpeed(data[23]);
            config.setPower(data[24]);
            config.setLimit(data[25]);
            config.setThreshold(data[26]);
            config.setLevel(data[27]);
            Logger.log(tag, "解析锁具返回指令 音量:" + config.getVolume());
        }
        return config;
    }

    private DeviceRecord parseDoorState() {
        // No result byte is checked: the record is always enabled, and data[14] is stored as the
        // state value.
        RangeRecord doorLockState = new RangeRecord();
        doorLockState.setEnabled(true);
        doorLockState.setOffset(data[14]);
        Logger.log(tag, "解析锁具返回指令 门锁状态：" + doorLockState.getOffset());
        return doorLockState;
    }

    /**
     * Returns an empty ListRecord; onResult still attaches the frame and invokes the callback, so
     * the caller gets an acknowledgement with no fields.
     */
    private DeviceRecord parseAck() {
        return new ListRecord();
    }

    private DeviceRecord parseUserIds() {
        // The total comes from data[14..15] and the count from data[16..17], each with the higher
        // byte index placed first. Then count ids follow, two bytes each, from data[18]; for
        // example, with a count of 2 they are data[18..19] and data[20..21].
        NameListRecord userIdsEd = new NameListRecord();
        userIdsEd.setEnabled(true);
        byte[] b1 = new byte[2];
        b1[0] = data[15];
        b1[1] = data[14];
        int total = ByteUtils.bytesToUnsignedShort(b1);
        userIdsEd.setTotal(total);
        byte[] b2 = new byte[2];
        b2[0] = data[17];
        b2[1] = data[16];
        int num = ByteUtils.bytesToUnsignedShort(b2);
        Logger.log(tag, "解析锁具返回指令 当前返回的用户id数目:" + num);
        List<String> userIds = new ArrayList<>();
        // A count larger than the frame holds throws, and onResult's catch then drops the reply
        // without a callback.
        for (int i = 0; i < num; i++) {
            byte[] b = new byte[2];
            b[0] = data[19 + 2 * i];
            b[1] = data[18 + 2 * i];
            String userId = ByteUtils.toHex(false, b);
            // 去掉重复的用户id
            boolean isExist = userIds.contains(userId);
            // Duplicates are skipped with a linear contains, so the list keeps first-seen order.
            if (!isExist){
                userIds.add(userId);
            }
        }
        userIdsEd.setNames(userIds);

        return userIdsEd;
    }

    private DeviceRecord parseSchedule() {
        EntryListRecord scheduleEd = new EntryListRecord();
        setCommonResult(scheduleEd);
        // Status "1" means setCommonResult read result 1; any other code returns the record with
        // no entries.
        if ("1".equals(scheduleEd.getStatus())) {
            try {
                ScheduleEntry schedule = new ScheduleEntry();
                // The low bit of data[25] selects the layout. When set, the entry has absolute
                // start and end times, read from data[17..20] and data[21..24] and marked
                // unchecked. When clear, it has three weekly slots and is marked checked.
                int isWeekModeByte = (data[25]) & 0x01;
                Logger.log(tag, "解析锁具返回指令 isWeekModeByte:" + isWeekModeByte);
                if (isWeekModeByte != 0) {
                    schedule.setChecked(false);
                    byte[] b1 = new byte[4];
                    b1[0] = data[20];
                    b1[1] = data[19];
                    b1[2] = data[18];
                    b1[3] = data[17];
                    byte[] b2 = new byte[4];
                    b2[0] = data[24];
                    b2[1] = data[23];
                    b2[2] = data[22];
                    b2[3] = data[21];
                    long startTimeByte = ByteUtils.bytesToInt(false, b1);
                    long endTimeByte = ByteUtils.bytesToInt(false, b2);
                    Logger.log(tag, "解析锁具返回指令 startStr:" + startTimeByte);
                    Logger.log(tag, "解析锁具返回指令 endStr:" + endTimeByte);
                    String startTime;
                    String endTime;
                    // A zero start or end means that bound is absent and placeholder text is
                    // stored. Otherwise the seconds are multiplied by 1000 to milliseconds before
                    // formatting.
                    if (0L == startTimeByte) {
                        startTime = "无开始时间";
                    } else {
                        startTime = TimeFormat.format(startTimeByte * 1000L,TimeFormat.DEFAULT_PATTERN);
                    }
                    if (0L == endTimeByte) {
                        endTime = "无结束时间";
                    } else {
                        endTime = TimeFormat.format(endTimeByte * 1000L,TimeFormat.DEFAULT_PATTERN);
                    }

                    // The formatted start goes into the name field and the end into the address
                    // field of the entry.
                    schedule.setName(startTime);
                    schedule.setAddress(endTime);
                } else {
                    schedule.setChecked(true);
                    // Each slot bound is one unsigned byte times 10; for example, 0x5A (90)
                    // becomes 900. The three slots use data[16..21] in start/end pairs.
                    int startByte1 = ByteUtils.byteToUnsignedShort(data[16]) * 10;
                    int endByte1 = ByteUtils.byteToUnsignedShort(data[17]) * 10;
                    int startByte2 = ByteUtils.byteToUnsignedShort(data[18]) * 10;
                    int endByte2 = ByteUtils.byteToUnsignedShort(data[19]) * 10;
                    int startByte3 = ByteUtils.byteToUnsignedShort(data[20]) * 10;
                    int endByte3 = ByteUtils.byteToUnsignedShort(data[21]) * 10;
                    // The day values of the three slots come from data[22], data[23] and data[25].
                    byte dayOfWeek1 = data[22];
                    byte dayOfWeek2 = data[23];
                    byte dayOfWeek3 = data[25];

                    TimeSlot timeSlot1 = new TimeSlot(startByte1, endByte1, dayOfWeek1);
                    TimeSlot timeSlot2 = new TimeSlot(startByte2, endByte2, dayOfWeek2);
                    TimeSlot timeSlot3 = new TimeSlot(startByte3, endByte3, dayOfWeek3);
                    List<TimeSlot> times = new ArrayList<>();
                    Logger.log(tag, "解析锁具返回指令 " + timeSlot1.getAvailableDays());
                    Logger.log(tag, "解析锁具返回指令 " + timeSlot3.getAvailableDays());
                    times.add(timeSlot1);
                    times.add(timeSlot2);
                    times.add(timeSlot3);
                    schedule.setSegments(times);
                }
                // The secret length is the single unsigned byte data[28], so it ranges from 0 to
                // 255; its bytes start at data[29].
                int dataLength = ByteUtils.bytesToUnsignedShort(new byte[]{0, data[28]});

                // The user id is hex text of data[15] and data[16] in frame order.
                String userIdStr = ByteUtils.toHex(true, new byte[]{data[15], data[16]});

                Logger.log(tag, "解析锁具返回指令 数据长度:" + dataLength);
                byte[] passwordx = new byte[dataLength];
                System.arraycopy(data, 29, passwordx, 0, dataLength);
                Logger.log(tag, "解析锁具返回指令" + "***");
                String passwordxStr;
                // Exactly 16 bytes are rendered as 32 hex characters; any other length is decoded
                // as ASCII text.
                if (dataLength == 16){
                    // 长度为16时直接返回16进制码
                    passwordxStr = ByteUtils.toHex(true, passwordx);
                }else {
                    passwordxStr = ByteUtils.bytesToAscii(true,passwordx);
                }

                Logger.log(tag, "解析锁具返回指令 userIdStr:" + userIdStr);
                Logger.log(tag, "解析锁具返回指令 passwordx:" + "***");

                // The user id goes to uuid, the secret text to title, and its length as a decimal
                // string to content.
                schedule.setUuid(userIdStr);
                schedule.setTitle(passwordxStr);
                schedule.setContent("" + dataLength);
                List<ScheduleEntry> schedules = new ArrayList<>();
                schedules.add(schedule);
                scheduleEd.setEntries(schedules);
            }catch (Exception e){
                return scheduleEd;
            }

        }
        return scheduleEd;
    }


    private DeviceRecord parseVersionInfo() {
        ProfileRecord profileRecord = new ProfileRecord();
        ProfileRecord.DeviceDetail detail = new ProfileRecord.DeviceDetail();

        // Success is set directly instead of reading the result byte, so a short frame still
        // reports success with an empty detail.
        profileRecord.setStatus("1");
        profileRecord.setDeviceName("success");
        profileRecord.setAddress("0");
        profileRecord.setDetail(detail);

        // The last field read is data[93..98], so all detail fields need at least 99 bytes.
        if (data.length > 98) {
            byte[] versionInfoBytes = new byte[12];
            // data[14..25] hold six two-byte version pairs: front panel, rear panel and Bluetooth
            // module, hardware then software.
            System.arraycopy(data, 14, versionInfoBytes, 0, 12);

            //前面板硬件版本号
            byte[] apanelHardware = new byte[2];
            apanelHardware[0] = versionInfoBytes[0];
            apanelHardware[1] = versionInfoBytes[1];
            //前面板软件版本号
            byte[] apanelSoftware = new byte[2];
            apanelSoftware[0] = versionInfoBytes[2];
            apanelSoftware[1] = versionInfoBytes[3];

            //后面板硬件版本号
            byte[] bpanelHardware = new byte[2];
            bpanelHardware[0] = versionInfoBytes[4];
            bpanelHardware[1] = versionInfoBytes[5];
            //后面板软件版本号
            byte[] bpanelSoftware = new byte[2];
            bpanelSoftware[0] = versionInfoBytes[6];
            bpanelSoftware[1] = versionInfoBytes[7];
            //蓝牙模块硬件版本号
            byte[] phoneHardware = new byte[2];
            phoneHardware[0] = versionInfoBytes[8];
            phoneHardware[1] = versionInfoBytes[9];
            //蓝牙模块软件版本号
            byte[] phoneSoftware = new byte[2];
            phoneSoftware[0] = versionInfoBytes[10];
            phoneSoftware[1] = versionInfoBytes[11];

            // Each pair becomes "a.b" from the two unsigned bytes; for example, 0x01 0x0A gives
            // "1.10".
            String apanelHardwareVersion = ByteUtils.byteToUnsignedShort(apanelHardware[0])+"."+ByteUtils.byteToUnsignedShort(apanelHardware[1]);
            String apanelSoftwareVersion = ByteUtils.byteToUnsignedShort(apanelSoftware[0])+"."+ByteUtils.byteToUnsignedShort(apanelSoftware[1]);
            detail.setFrontHardwareVersion("" + apanelHardwareVersion);
            detail.setFrontSoftwareVersion("" + apanelSoftwareVersion);


            Logger.log(tag, "解析锁具返回指令 " + "前面板硬件版本号:" +  apanelHardwareVersion);
            Logger.log(tag, "解析锁具返回指令 " + "前面板软件版本号:" + apanelSoftwareVersion);


            String bpanelHardwareVersion = ByteUtils.byteToUnsignedShort(bpanelHardware[0])+"."+ByteUtils.byteToUnsignedShort(bpanelHardware[1]);
            String bpanelSoftwareVersion = ByteUtils.byteToUnsignedShort(bpanelSoftware[0])+"."+ByteUtils.byteToUnsignedShort(bpanelSoftware[1]);

            detail.setRearHardwareVersion("" + bpanelHardwareVersion);
            detail.setRearSoftwareVersion("" + bpanelSoftwareVersion);

            Logger.log(tag, "解析锁具返回指令 " + "后面板硬件版本号:" + bpanelHardwareVersion);
            Logger.log(tag, "解析锁具返回指令 " + "后面板软件版本号:" + bpanelSoftwareVersion);

            String phoneHardwareVersion = ByteUtils.byteToUnsignedShort(phoneHardware[0])+"."+ByteUtils.byteToUnsignedShort(phoneHardware[1]);
            String phoneSoftwareVersion = ByteUtils.byteToUnsignedShort(phoneSoftware[0])+"."+ByteUtils.byteToUnsignedShort(phoneSoftware[1]);

            detail.setBleHardwareVersion("" + phoneHardwareVersion);
            detail.setBleSoftwareVersion("" + phoneSoftwareVersion);

            Logger.log(tag, "解析锁具返回指令 " + "蓝牙硬件版本号:" + phoneHardwareVersion);
            Logger.log(tag, "解析锁具返回指令 " + "蓝牙软件版本号:" + phoneSoftwareVersion);


            String battery1 = "";
            //电量1
            byte[] battery = new byte[1];
            // The battery byte is concatenated as a signed Java byte, so values above 127 appear
            // negative.
            battery[0] = data[26];
            battery1 = battery1 + battery[0];
            detail.setBattery("" + battery1);
            Logger.log(tag, "解析锁具返回指令 电量1：" + battery1);


            //可用用户总量
            byte[] userAllByte = new byte[2];
            // User capacity and used counts come from data[27..28] and data[29..30], with the
            // higher byte index placed first, and are kept as signed shorts.
            userAllByte[0] = data[28];
            userAllByte[1] = data[27];
            short userAll = ByteUtils.bytesToShort(userAllByte);
            detail.setTotalUsers(userAll);
            Logger.log(tag, "解析锁具返回指令 可用用户总量：" + userAll);


            //已使用用户量
            byte[] userHaveByte = new byte[2];
            userHaveByte[0] = data[30];
            userHaveByte[1] = data[29];
            short userHave = ByteUtils.bytesToShort(userHaveByte);
            detail.setUsedUsers(userHave);
            Logger.log(tag, "解析锁具返回指令 已使用用户量：" + userHave);


            //锁型号
            byte[] lockModelByte = new byte[16];
            // The lock model is 16 bytes from data[31], converted to ASCII.
            System.arraycopy(data, 31, lockModelByte, 0, 16);

            detail.setLockModel("" + ByteUtils.bytesToAscii(true, lockModelByte));
            Logger.log(tag, "解析锁具返回指令 锁型号：" + detail.getLockModel());

            //已注册遥控数
            byte[] registerRemoteByte = new byte[2];
            // The registered and allowed remote counts come from data[47..48] and data[49..50],
            // read the same way as the user counts.
            registerRemoteByte[0] = data[48];
            registerRemoteByte[1] = data[47];
            short registerRemote = ByteUtils.bytesToShort(registerRemoteByte);
            detail.setRegisteredRemotes(registerRemote);
            Logger.log(tag, "解析锁具返回指令 已注册遥控数：" + registerRemote);
            //可注册遥控数
            byte[] remoteAllByte = new byte[2];
            remoteAllByte[0] = data[50];
            remoteAllByte[1] = data[49];
            short remoteAll = ByteUtils.bytesToShort(remoteAllByte);
            detail.setRemoteCapacity(remoteAll);
            //开锁次数
            byte[] unlockedTimeByte = new byte[4];
            // The unlock count in data[51..54] is reversed into big-first order and only logged;
            // it is not stored in the detail.
            unlockedTimeByte[0] = data[54];
            unlockedTimeByte[1] = data[53];
            unlockedTimeByte[2] = data[52];
            unlockedTimeByte[3] = data[51];


            int unlockedTime = ByteUtils.bytesToInt(true,unlockedTimeByte);
            Logger.log(tag, "解析锁具返回指令 开锁次数："
                    + ByteUtils.toHex(true,unlockedTimeByte));
            Logger.log(tag, "解析锁具返回指令 开锁次数："
                    + unlockedTime);


            //初始化时间
            byte[] demoTimeByte = new byte[4];
            // The initialisation time in data[55..58] is only logged, through formatSeconds.
            demoTimeByte[0] = data[58];
            demoTimeByte[1] = data[57];
            demoTimeByte[2] = data[56];
            demoTimeByte[3] = data[55];

            int demoTime = ByteUtils.bytesToInt(false,demoTimeByte);
            Logger.log(tag, demoTime
                    + "初始化时间："
                    + TimeFormat.formatSeconds(demoTime));

            //SN码
            byte[] sn = new byte[14];
            // The 14 serial-number bytes from data[59] are only logged as hex.
            System.arraycopy(data, 59, sn, 0, 14);
            Logger.log(tag, "解析锁具返回指令 SN号：" + ByteUtils.toHex(true,sn));
            //"数据类型"
            String dataType = "" + data[73];
            detail.setDataType("" + dataType);
            Logger.log(tag, "解析锁具返回指令 数据类型：" + dataType);
            //数据长度
            int len = data[74];
            detail.setDataLength(String.valueOf(len));
            Logger.log(tag, "解析锁具返回指令 数据长度：" + len);
            //数据内容
            byte[] content = new byte[18];
            System.arraycopy(data, 75, content, 0, 18);

            // The 18 content bytes give 36 hex characters, and 2 * len of them are kept; for
            // example, len 4 keeps the first 8. A len above 18 or below 0 throws inside substring.
            String dataContent = ByteUtils.toHex(true, content).substring(0, 2 * len);
            detail.setDataContent("" + dataContent);
            Logger.log(tag, "解析锁具返回指令 数据内容：" + dataContent);
            //蓝牙地址
            byte[] bleAddress = new byte[6];
            // The six address bytes at data[93..98] are only logged.
            System.arraycopy(data, 93, bleAddress, 0, 6);
            Logger.log(tag, "解析锁具返回指令 蓝牙地址：" + ByteUtils.toHex(true,bleAddress));
        }

        return profileRecord;
    }

    private DeviceRecord parseUpgradeReply() {
        LevelRecord package_complete = new LevelRecord();
        // This reply is read from the end of the frame: the status is the second-to-last byte, not
        // data[14].
        int status = data[data.length - 2];
        // Codes 1 and 3 count as success, as the log text below lists; only then is the maximum
        // package length read from data[length-3] and data[length-4].
        if (status == 1 || status == 3) {
            package_complete.setStatus("1");
            byte[] maxPackageLen = new byte[2];
            maxPackageLen[1] = data[data.length - 4];
            maxPackageLen[0] = data[data.length - 3];
            short i = ByteUtils.bytesToShort(maxPackageLen);
            package_complete.setDeviceName("success");
            package_complete.setAddress("0");
            package_complete.setMaxLevel(i);

        } else {
            // Any other code is stored as the status string with address "1".
            package_complete.setStatus(String.valueOf(status));
            package_complete.setDeviceName("error");
            package_complete.setAddress("1");
        }
        Logger.log(tag, "解析锁具返回指令 收到锁端对升级指令的回复：" + "resultCode: " + status + "。     " +
                "。其中，1 保存数据块成功 2 保存数据块失败 3 保存升级文件成功 4 包序号错误 5 没有进行升级认证 6 硬件不匹配");

        return package_complete;
    }

    private DeviceRecord parseMaxPackageLen() {
        LevelRecord package_len = new LevelRecord();
        // Unlike parseUpgradeReply, this uses the common result byte at data[14]; the length is
        // read only on success.
        setCommonResult(package_len);
        if (package_len.isEnabled()) {
            byte[] maxPackageLen = new byte[2];
            // data[length-2] is placed first and data[length-3] second; the result is stored
            // through setMinLevel.
            maxPackageLen[0] = data[data.length - 2];
            maxPackageLen[1] = data[data.length - 3];
            short i = ByteUtils.bytesToShort(maxPackageLen);
            Logger.log(tag, "解析锁具返回指令 maxPackageLen:" + i);
            package_len.setMinLevel(i);
        }
        return package_len;
    }

    /**
     * Shared by commands 6030 and 0005. On success, the two bytes before the last byte of the
     * frame are rendered as hex in frame order.
     */
    private DeviceRecord parseUserId() {
        TextRecord userIdEd = new TextRecord();
        setCommonResult(userIdEd);
        if (userIdEd.isEnabled()) {
            byte[] b1 = new byte[2];
            b1[0] = data[data.length - 3];
            b1[1] = data[data.length - 2];
            String value = ByteUtils.toHex(true, b1);
            Logger.log(tag, "解析锁具返回指令 userIdStr:" + value);
            userIdEd.setText(value);
        }
        return userIdEd;
    }

    private void extractPayload() {
        // This local shadows the field, so the copy starts at index 12 and buffer still includes
        // the two command bytes. A frame shorter than 12 throws here, before the try block in
        // onResult.
        int payloadOffset = headerLength;
        buffer = new byte[data.length - payloadOffset];
        System.arraycopy(data, payloadOffset, buffer, 0, buffer.length);
    }

    @Override
    public void onResult(KeyedCallback<DeviceRecord> callback) {
        // Runs first so the log line can show the payload bytes.
        extractPayload();
        Logger.log(tag,"解析锁具返回指令开始--------------------"
                + "payloadBytes:" +  HexUtils.toHexString(buffer));

        // The code is built from data[13] then data[12], as passed to CommandHelper, and becomes
        // the key into RESPONSE_NAMES.
        String command = CommandHelper.toHexPair(data, 13, 12);
        String function = CommandCodes.RESPONSE_NAMES.get(command);
        Logger.log(tag,"解析锁具返回指令 FukiLockResponseHandler command:"
                + command + "------->function:" + function);

        // An unknown code or a null callback ends parsing silently, and no parser runs.
        if (TextUtils.isEmpty(function) || callback == null) {
            Logger.log(tag,"解析锁具返回指令 no such command function or callback defined  ~~~~~~~~~~~~~~~");
            return;
        }

        BaseRecord record = null;
        try{
            // 6010 and 6011 share one parser, as do 6030 and 0005. Codes named in RESPONSE_NAMES
            // but missing here leave record null and return without a callback.
            if (command.equals("6011")) {
                record = parseCipherReply();
            }else if (command.equals("6010")) {
                record = parseCipherReply();
            }else if (command.equals("6020")) {
                record =  parseCommon();
            }else if (command.equals("6030")) {
                record =  parseUserId();
            }else if (command.equals("6040")) {
                record =  parseCommon();
            } else if (command.equals("6050")) {
                record =  parseUserIds();
            } else if (command.equals("6060")) {
                record =  parseSchedule();
            } else if (command.equals("0005")) {
                record =  parseUserId();
            }else if (command.equals("6070")) {
                record =  parseVersionInfo();
            }else if (command.equals("6080")) {
                record =  parseAck();
            }else if (command.equals("6090")) {
                record = parseDoorState();
            }else if(command.equals("60A0")){
                record = parseCommon();
            }else if(command.equals("60B0")){
                record = parseLockConfig();
            }else if(command.equals("60C0")){
                record = parseCommon();
            }else if(command.equals("60E0")){
                record = parseMaxPackageLen();
            }else if(command.equals("60F0")){
                record = parseUpgradeReply();
            }else if(command.equals("6000")){
               record = parseCommon();
            }else if(command.equals("6012")){
                record = parseCommon();
            }else if(command.equals("5000")){
                record = parseCommon();
            }else if(command.equals("6006")){
                record = parseCommon();
            }
            if (record == null){

                return;
            }
            //将全部返回指令加入结果
            record.setPayload(data);
            // The callback receives the function name from RESPONSE_NAMES as the key.
            Logger.log(tag,"解析锁具返回指令完成，准备回调出去 ");
            ((KeyedCallback) callback).onEntry(function, record);
        }catch ( Exception e){
            e.printStackTrace();
            Logger.log(tag,"解析锁具返回指令 解析锁发给app的指令异常 " + e.toString());
        }

    }

    @Override
    public boolean verifyChecksum() {
        // The inherited header must equal this fixed value before the checksum is compared at all.
        if (header != -258) {
            return false;
        }
        // The checksum covers every byte from index 4 to the end of the frame and must equal the
        // inherited checksum field.
        byte[] temp = new byte[data.length - 4];

        for (int i = 0; i < temp.length; i++) {
            temp[i] = data[i + 4];
        }
        return checksum == computeChecksum(temp);
    }


    /**
     * Appends every non-zero byte as a char and drops zero bytes wherever they occur. Bytes above
     * 0x7F sign-extend to chars from U+FF80 up.
     */
    public static String decodeAscii(byte[] input) {
        StringBuffer buffer = new StringBuffer();
        for (byte b : input) {
            if (b != 0) {
                buffer.append((char) b);
            }
        }
        return buffer.toString();
    }

    private void setCommonResult(@NonNull DeviceRecord record) {
        // This moves the shared reader to the result byte at data[14].
        reader.setPosition(payloadOffset);
        // The result byte is turned to hex text and parsed back as base 16 to get an int code.
        String content = ByteUtils.byteToHex(reader.readByte());
        Logger.log(tag,"解析锁具返回指令 setCommonResult result:" + content );
        int result = Integer.parseInt(content, 16);

        // Only code 1 counts as success, giving status "1", enabled true and address "0".
        if (result == 1) {
            Logger.log(tag,"解析锁具返回指令 结果码：成功");

            record.setDeviceName("success");
            record.setStatus("1");
            record.setEnabled(true);
            record.setAddress("0");
        } else {
            Logger.log(tag,"解析锁具返回指令 结果码：失败");
            record.setEnabled(false);
            // Each failure keeps the numeric code, and its status becomes that code as a string.
            record.setCode(result);
            record.setDeviceName("error");
            record.setStatus(String.valueOf(result));
            // Code 0 maps to address "1", and codes 2 to 9 map to their own digit. Any other code,
            // such as 0x0A (10), leaves the address unset and marks the name "undefined".
            if (result == 0){
                record.setAddress("1");
            }else if (result == 2){
                record.setAddress("2");
            }else if (result == 3){
                record.setAddress("3");
            }else if (result == 4){
                record.setAddress("4");
            }else if (result == 5){
                record.setAddress("5");
            }else if (result == 6){
                record.setAddress("6");
            }else if (result == 7){
                record.setAddress("7");
            }else if (result == 8){
                record.setAddress("8");
            }else if (result == 9 ){
                record.setAddress("9");
            }else {
                record.setDeviceName("undefined");
            }
        }
    }


}
