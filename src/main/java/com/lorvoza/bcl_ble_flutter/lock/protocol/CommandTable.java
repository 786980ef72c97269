/*
 * Holds the lock protocol's fixed values: the action numbers controlLock accepts, the function
 * names used as request tags, a map from hex command codes to those names, and the one-byte
 * command codes with small factories. LockCommand puts a code from CommandPayloads at the front of
 * a payload, and enqueueCommand looks its tag up in COMMAND_NAMES so that a hex code tag is
 * replaced by its function name. Every Bytes factory returns a new array and every Hex factory
 * formats that array through ByteUtils.toHex.
 */
package com.lorvoza.bcl_ble_flutter.lock.protocol;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;

import java.util.HashMap;
import java.util.Map;

public class CommandTable {
    /**
     * In controlLock, 3 closes, 1 and 2 both send the open code, and any other value sends no
     * command byte but is still tagged as an open.
     */
    public static final int ACTION_OPEN_FIRST = 1;
    public static final int ACTION_OPEN_SECOND = 2;
    public static final int ACTION_CLOSE = 3;

    /**
     * These strings become BleRequest tags; ENABLE_SENDER and LOGIN_BLE have no code in
     * COMMAND_NAMES.
     */
    public static final class CommandName {
        public static final String RANDOM_PASS = "sendRandomPass";
        public static final String OPEN_LOCK = "sendOpenLock";
        public static final String CLOSE_LOCK = "sendCloseLock";
        public static final String ENABLE_SENDER = "enableSender";
        public static final String LOGIN_BLE = "loginBle";
        public static final String BELL = "sendBell";
        public static final String PERSIST_PASS = "sendPersistPass";
        public static final String OTP_PASS = "sendOTPPass";
        public static final String ADMIN_PASS = "sendAdminPass";
        public static final String TRANS_PASS = "sendTransPass";
        public static final String DEL_PASS = "sendDelPass";
        public static final String ADD_PASS = "sendAddPass";
        public static final String RTDS = "sendRTDS";
        public static final String SETTINGS = "sendSettings";
        public static final String LOCK_DIRECTION = "sendLockDirection";
    }

    // Maps a command code in hex to its function name.
    public static final Map<String, String> COMMAND_NAMES = new HashMap<>();

    static {
        // Keys are upper-case two-digit hex and HashMap.get matches exactly, so a tag such as "a1"
        // or "0x01" is not found and enqueueCommand keeps the raw tag. Each key matches a
        // CommandPayloads code, for example "F9" and CODE_LOCK_DIRECTION.
        COMMAND_NAMES.put("A1", CommandName.TRANS_PASS);
        COMMAND_NAMES.put("30", CommandName.RANDOM_PASS);
        COMMAND_NAMES.put("01", CommandName.OPEN_LOCK);
        COMMAND_NAMES.put("02", CommandName.CLOSE_LOCK);
        COMMAND_NAMES.put("03", CommandName.BELL);
        COMMAND_NAMES.put("11", CommandName.PERSIST_PASS);
        COMMAND_NAMES.put("12", CommandName.OTP_PASS);
        COMMAND_NAMES.put("13", CommandName.ADMIN_PASS);
        COMMAND_NAMES.put("31", CommandName.DEL_PASS);
        COMMAND_NAMES.put("32", CommandName.ADD_PASS);
        COMMAND_NAMES.put("F0", CommandName.RTDS);
        COMMAND_NAMES.put("F3", CommandName.SETTINGS);
        COMMAND_NAMES.put("F9", CommandName.LOCK_DIRECTION);
    }

    /**
     * Most codes are bytes, but three are hex strings that are turned into a byte with
     * ByteUtils.hexToByte when needed. Because every factory allocates a new array, a caller may
     * change the returned array without affecting later calls.
     */
    public static class CommandPayloads {
        public static final byte CODE_ZERO = 0x00;
        public static final byte CODE_ZERO_ALT = 0x00;
        public static final byte CODE_OPEN = 0x01;
        /**
         * Has the same value as CODE_OPEN; it is the first byte of lockDirectionOneBytes.
         */
        public static final byte CODE_OPEN_DIRECTION = 0x01;
        public static final byte CODE_CLOSE = 0x02;
        public static final byte CODE_BELL = 0x03;
        /**
         * Kept as strings so they can serve directly as COMMAND_NAMES keys and request tags, as
         * addPasswordWithUid does with CODE_TRANS_PASS.
         */
        public static final String CODE_PERSIST_PASS = "11";
        public static final String CODE_TRANS_PASS = "A1";
        public static final byte CODE_OTP_PASS = 0x12;
        public static final String CODE_ADMIN_PASS = "13";
        public static final byte CODE_RANDOM_PASS = 0x30;
        public static final byte CODE_DEL_PASS = 0x31;
        public static final byte CODE_ADD_PASS = 0x32;
        /**
         * The cast is needed because 0xF0 is an int literal outside the byte range; the stored
         * byte is -16.
         */
        public static final byte CODE_RTDS = (byte) 0xF0;
        public static final byte CODE_SETTINGS = (byte) 0xF3;
        public static final byte CODE_LOCK_DIRECTION = (byte) 0xF9;

        /**
         * The Hex factories pass false to ByteUtils.toHex, so their text format is whatever that
         * flag selects there.
         */
        public static String adminPassHex() {
            return ByteUtils.toHex(false, adminPassBytes());
        }

        public static byte[] randomPassBytes() {
            return new byte[]{CODE_RANDOM_PASS};
        }

        public static String closeLockHex() {
            return ByteUtils.toHex(false, closeLockBytes());
        }

        public static byte[] transPassBytes() {
            return new byte[]{ByteUtils.hexToByte(CODE_TRANS_PASS)};
        }

        public static String bellHex() {
            return ByteUtils.toHex(false, bellBytes());
        }

        public static byte[] adminPassBytes() {
            return new byte[]{ByteUtils.hexToByte(CODE_ADMIN_PASS)};
        }

        public static byte[] closeLockBytes() {
            return new byte[]{CODE_CLOSE};
        }

        public static String transPassHex() {
            return ByteUtils.toHex(false, transPassBytes());
        }

        public static byte[] openLockBytes() {
            return new byte[]{CODE_OPEN};
        }

        public static String openLockHex() {
            return ByteUtils.toHex(false, openLockBytes());
        }

        public static byte[] bellBytes() {
            return new byte[]{CODE_BELL};
        }

        public static String addPassHex() {
            return ByteUtils.toHex(false, addPassBytes());
        }

        public static byte[] addPassBytes() {
            return new byte[]{CODE_ADD_PASS};
        }

        public static String delPassHex() {
            return ByteUtils.toHex(false, delPassBytes());
        }

        public static String randomPassHex() {
            return ByteUtils.toHex(false, randomPassBytes());
        }

        public static byte[] delPassBytes() {
            return new byte[]{CODE_DEL_PASS};
        }

        public static String lockDirectionHex() {
            return ByteUtils.toHex(false, lockDirectionBytes());
        }

        /**
         * setLockDirection sends this 3-byte block after CODE_LOCK_DIRECTION when its mask is 0,
         * and lockDirectionOneBytes (01 00 00) otherwise.
         */
        public static byte[] lockDirectionZeroBytes() {
            return new byte[]{CODE_ZERO, CODE_ZERO, CODE_ZERO};
        }

        public static byte[] lockDirectionOneBytes() {
            return new byte[]{CODE_OPEN_DIRECTION, CODE_ZERO, CODE_ZERO};
        }

        public static byte[] lockDirectionBytes() {
            return new byte[]{CODE_LOCK_DIRECTION};
        }

        public static String rtdsHex() {
            return ByteUtils.toHex(false, rtdsBytes());
        }

        public static byte[] rtdsBytes() {
            return new byte[]{CODE_RTDS};
        }

        public static String settingsHex() {
            return ByteUtils.toHex(false, settingsBytes());
        }

        public static byte[] settingsBytes() {
            return new byte[]{CODE_SETTINGS};
        }

    }

}
