/*
 * Converts between Java primitives and byte arrays in big-endian (BE) and little-endian (LE)
 * order, formats bytes as hex text, converts strings through named charsets, and applies a
 * reversible per-byte transform. Every method is static and works only on its arguments, so the
 * two constants are the only shared state. LockCommand uses intToBytesBE, appendChecksum and
 * decryptBytes with ENCRYPTION_OFFSET and ENCRYPTION_KEY as the last steps of every frame it
 * sends.
 */
package com.lorvoza.bcl_ble_flutter.lock.protocol;

import java.nio.charset.Charset;

public class ByteUtil {

    /**
     * Passed as rawKey to decryptBytes when frames are built; the methods cast it to byte, so only
     * its low 8 bits matter.
     */
    public static final int ENCRYPTION_OFFSET = 13;
    /**
     * Passed as verifyKey; because each loop pass restarts from the source byte, changing any
     * character but the last leaves the output the same.
     */
    public static final String ENCRYPTION_KEY = "ayongwifi";

    /**
     * Reads b[0..7] with b[0] as the most significant byte and reinterprets the 64 bits as an IEEE
     * double; it also prints the intermediate long to standard output.
     */
    public static double bytesToDoubleBE(byte[] value) {
        long n = bytesToLongBE(value);
        System.out.println(n);
        return Double.longBitsToDouble(n);
    }

    public static double bytesToDoubleLE(byte[] value) {
        long n = bytesToLongLE(value);
        System.out.println(n);
        return Double.longBitsToDouble(n);
    }

    /**
     * Writes only little-endian, so its output reads back correctly with bytesToDoubleLE and not
     * with bytesToDoubleBE.
     */
    public static byte[] doubleToBytes(double value) {
        return longToBytesLE(Double.doubleToLongBits(value));
    }

    public static float bytesToFloatBE(byte[] value) {
        return Float.intBitsToFloat(bytesToIntBE(value));
    }

    public static float bytesToFloatLE(byte[] value) {
        return Float.intBitsToFloat(bytesToIntLE(value));
    }

    public static byte[] floatToBytesBE(float value) {
        return intToBytesBE(Float.floatToIntBits(value));
    }

    /**
     * Builds the big-endian bytes and then swaps them end for end, so the result equals
     * intToBytesLE(Float.floatToIntBits(value)); for example 1.0f has bits 0x3F800000, giving 3F
     * 80 00 00 and then 00 00 80 3F.
     */
    public static byte[] floatToBytesLE(float value) {
        int i = Float.floatToIntBits(value);
        byte src[] = new byte[4];
        for (int k = 0; k < 4; k++) {
            src[k] = (byte) (i >> 8 * (3 - k));
        }
        byte dest[] = new byte[src.length];
        System.arraycopy(src, 0, dest, 0, src.length);
        byte temp;
        int len = dest.length;
        for (int k = 0; k < len / 2; k++) {
            temp = dest[k];
            dest[k] = dest[len - k - 1];
            dest[len - k - 1] = temp;
        }
        return dest;
    }

    /**
     * Returns big-endian bytes, the same as floatToBytesBE.
     */
    public static byte[] floatToBytesRaw(float value) {
        int i = Float.floatToIntBits(value);
        byte dest[] = new byte[4];
        for (int k = 0; k < 4; k++) {
            dest[k] = (byte) (i >> 8 * (3 - k));
        }
        return dest;
    }

    /**
     * Each byte is masked with 0xFF before shifting, because Java bytes are signed; without it
     * {00,00,01,FF} would OR in a sign-extended -1 instead of giving 0x1FF = 511. Needs at least 4
     * bytes, and any extra bytes are ignored.
     */
    public static int bytesToIntBE(byte[] b) {
        return b[3] & 0xFF |
                (b[2] & 0xFF) << 8 |
                (b[1] & 0xFF) << 16 |
                (b[0] & 0xFF) << 24;
    }

    public static int bytesToIntLE(byte[] b) {
        return b[0] & 0xFF |
                (b[1] & 0xFF) << 8 |
                (b[2] & 0xFF) << 16 |
                (b[3] & 0xFF) << 24;
    }

    /**
     * The mask is 0xFFL so that each shift happens in long; an int shift by 32 or more would wrap
     * modulo 32 and drop the upper bytes.
     */
    public static long bytesToLongLE(byte[] b) {
        return b[0] & 0xFFL |
                (b[1] & 0xFFL) << 8 |
                (b[2] & 0xFFL) << 16 |
                (b[3] & 0xFFL) << 24 |
                (b[4] & 0xFFL) << 32 |
                (b[5] & 0xFFL) << 40 |
                (b[6] & 0xFFL) << 48 |
                (b[7] & 0xFFL) << 56;
    }

    public static long bytesToLongBE(byte[] b) {
        return b[7] & 0xFFL |
                (b[6] & 0xFFL) << 8 |
                (b[5] & 0xFFL) << 16 |
                (b[4] & 0xFFL) << 24 |
                (b[3] & 0xFFL) << 32 |
                (b[2] & 0xFFL) << 40 |
                (b[1] & 0xFFL) << 48 |
                (b[0] & 0xFFL) << 56;
    }

    public static short bytesToShortLE(byte[] b) {
        return (short) (b[0] & 0xFF |
                (b[1] & 0xFF) << 8);
    }

    public static short bytesToShortBE(byte[] b) {
        return (short) (b[1] & 0xFF |
                (b[0] & 0xFF) << 8);
    }

    public static char bytesToCharBE(byte[] b) {
        return (char) (b[1] & 0xFF |
                (b[0] & 0xFF) << 8);
    }

    public static char bytesToCharLE(byte[] b) {
        return (char) (b[0] & 0xFF |
                (b[1] & 0xFF) << 8);
    }

    /**
     * For example 0x12345678 gives 12 34 56 78; each mask and cast keeps one byte, and the sign
     * carried by the shift at index 0 is cut off by the byte cast.
     */
    public static byte[] intToBytesBE(int value) {
        byte[] src = new byte[4];
        src[3] = (byte) (value & 0xFF);
        src[2] = (byte) ((value & 0xFF00) >> 8);
        src[1] = (byte) ((value & 0xFF0000) >> 16);
        src[0] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    public static byte[] intToBytesLE(int value) {
        byte[] src = new byte[4];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value & 0xFF00) >> 8);
        src[2] = (byte) ((value & 0xFF0000) >> 16);
        src[3] = (byte) ((value & 0xFF000000) >> 24);
        return src;
    }

    public static byte[] longToBytesBE(long value) {
        byte[] src = new byte[8];
        src[7] = (byte) (value & 0xFF);
        src[6] = (byte) ((value >> 8) & 0xFF);
        src[5] = (byte) ((value >> 16) & 0xFF);
        src[4] = (byte) ((value >> 24) & 0xFF);
        src[3] = (byte) ((value >> 32) & 0xFF);
        src[2] = (byte) ((value >> 40) & 0xFF);
        src[1] = (byte) ((value >> 48) & 0xFF);
        src[0] = (byte) ((value >> 56) & 0xFF);
        return src;
    }

    public static byte[] longToBytesLE(long value) {
        byte[] src = new byte[8];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value >> 8) & 0xFF);
        src[2] = (byte) ((value >> 16) & 0xFF);
        src[3] = (byte) ((value >> 24) & 0xFF);
        src[4] = (byte) ((value >> 32) & 0xFF);
        src[5] = (byte) ((value >> 40) & 0xFF);
        src[6] = (byte) ((value >> 48) & 0xFF);
        src[7] = (byte) ((value >> 56) & 0xFF);
        return src;
    }

    /**
     * The short is widened with sign extension before masking, so -1 gives FF FF and 0x0102 gives
     * 01 02.
     */
    public static byte[] shortToBytesBE(short value) {
        byte[] src = new byte[2];
        src[1] = (byte) (value & 0xFF);
        src[0] = (byte) ((value & 0xFF00) >> 8);
        return src;
    }

    public static byte[] shortToBytesLE(short value) {
        byte[] src = new byte[2];
        src[0] = (byte) (value & 0xFF);
        src[1] = (byte) ((value & 0xFF00) >> 8);
        return src;
    }

    public static byte[] charToBytesBE(char ch) {
        byte[] src = new byte[2];
        src[1] = (byte) ch;
        src[0] = (byte) (ch >> 8);
        return src;
    }

    public static byte[] charToBytesLE(char ch) {
        byte[] src = new byte[2];
        src[0] = (byte) ch;
        src[1] = (byte) (ch >> 8);
        return src;
    }

    // Copies all but the last byte and stores their sum in the last byte.
    public static byte[] appendChecksum(byte[] datas) {
        // Same length as the input: the last input byte is never read and is replaced by the sum.
        // An empty array throws at index num - 1 = -1, and a one-byte array gives {0}.
        byte[] cdatas = new byte[datas.length];
        int num = datas.length;
        int result = 0;
        for (int i = 0; i < num - 1; i++) {
            cdatas[i] = datas[i];
            // Bytes are summed as signed values, but the low 8 bits match an unsigned sum; for
            // example 0x10 + 0x20 + 0xF0 is 0x120 unsigned or 32 signed, and both store 0x20.
            result += datas[i];
        }
        cdatas[num - 1] = (byte) (result);
        return cdatas;
    }

    /**
     * Pads single-digit values, so 0x0A becomes "0A"; an empty array gives "".
     */
    public static String bytesToHex(byte[] data) {
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            stringBuilder.append(hex);
        }
        return stringBuilder.toString().toUpperCase();
    }

    /**
     * Puts a space before every byte, so the result starts with a space: {0x01,0xAB} gives " 01
     * AB".
     */
    public static String bytesToSpacedHex(byte[] data) {
        String s = "";
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 255);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            s += ' ' + hex;
        }
        return s.toUpperCase();
    }

    /**
     * Converts a byte array to an upper-case hex string. Throws an IllegalArgumentException if it is null.
     *
     * @param data Byte array to convert
     * @return String with hex chars
     */
    public static final String bytesToHexChecked(byte data[]) {
        if (data == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        // Builds the same text as bytesToHex; only the null check differs.
        String hs = "";
        String stmp = "";
        for (int n = 0; n < data.length; n++) {
            stmp = Integer.toHexString(data[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs + ("0" + stmp);
            } else {
                hs = hs + stmp;
            }
        }
        return hs.toUpperCase();
    }

    /**
     * Charset.forName throws for an unknown or unsupported charset name instead of falling back to
     * a default.
     */
    public static String bytesToString(byte[] b, String code) {
        return new String(b, Charset.forName(code));
    }

    /**
     * decodeString does the same as bytesToString, so either path gives the same result.
     */
    public static String bytesToGbkString(byte[] b) {
        return decodeString(b, "GBK");
    }

    public static byte[] stringToBytes(String str, String code) {
        // String.getBytes(Charset) replaces characters the charset cannot encode with that
        // charset's replacement bytes rather than throwing.
        return str.getBytes(Charset.forName(code));
    }

    public static byte[] stringToGbkBytes(String str) {
        return stringToBytes(str, "GBK");
    }

    public static String decodeString(byte[] b, String code) {
        return new String(b, Charset.forName(code));
    }

    /**
     * Reads 4 bytes starting at startIndex, which must leave startIndex + 3 inside the buffer.
     */
    public static int readIntLE(byte[] buffer, int startIndex) {
        return buffer[startIndex] & 0xFF |
                (buffer[startIndex + 1] & 0xFF) << 8 |
                (buffer[startIndex + 2] & 0xFF) << 16 |
                (buffer[startIndex + 3] & 0xFF) << 24;
    }

    public static int readIntBE(byte[] buffer, int startIndex) {
        int b0 = (buffer[startIndex + 3] & 0xFF);
        int b1 = (buffer[startIndex + 2] & 0xFF) << 8;
        int b2 = (buffer[startIndex + 1] & 0xFF) << 16;
        int b3 = (buffer[startIndex] & 0xFF) << 24;
        return (b0 | b1 | b2 | b3);
    }

    public static float readFloatLE(byte[] buffer, int startIndex) {
        long b0 = (buffer[startIndex + 0] & 0xFF);
        long b1 = (buffer[startIndex + 1] & 0xFF) << 8;
        long b2 = (buffer[startIndex + 2] & 0xFF) << 16;
        // Only b3 is cast to long before its shift, so 0xFF << 24 stays positive; the final int
        // cast keeps the low 32 bits, so the result matches the all-int reads.
        long b3 = (long) (buffer[startIndex + 3] & 0xFF) << 24;
        return Float.intBitsToFloat((int) (b0 | b1 | b2 | b3));
    }

    public static float readFloatBE(byte[] buffer, int startIndex) {
        long b0 = (buffer[startIndex + 3] & 0xFF);
        long b1 = (buffer[startIndex + 2] & 0xFF) << 8;
        long b2 = (buffer[startIndex + 1] & 0xFF) << 16;
        long b3 = (long) (buffer[startIndex] & 0xFF) << 24;
        return Float.intBitsToFloat((int) (b0 | b1 | b2 | b3));
    }

    public static short readShortLE(byte[] buffer, int startIndex) {
        int b0 = (buffer[startIndex] & 0xFF);
        int b1 = (buffer[startIndex + 1] & 0xFF) << 8;
        return (short) (b0 | b1);
    }

    public static short readShortBE(byte[] buffer, int startIndex) {
        int b0 = (buffer[startIndex + 1] & 0xFF);
        int b1 = (buffer[startIndex] & 0xFF) << 8;
        return (short) (b0 | b1);
    }

    /**
     * Returns the same value as bytesToIntBE; with b[0] of 0x80 or more the int is negative, for
     * example FF FF FF FF gives -1.
     */
    public static int bytesToIntBEUnsigned(byte[] b) {
        int b0 = (b[3] & 0xFF);
        int b1 = (b[2] & 0xFF) << 8;
        int b2 = (b[1] & 0xFF) << 16;
        int b3 = (b[0] & 0xFF) << 24;
        return (b0 | b1 | b2 | b3);
    }

    /**
     * Per byte: XOR with the last character of verifyKey, then subtract key, with byte wraparound.
     * decryptBytes with the same key and verifyKey reverses it.
     */
    public static byte[] encryptBytes(byte[] bufBytes, int rawKey, String verifyKey) {
        int encodeLen = bufBytes.length;
        byte[] encodeBytes = new byte[encodeLen];
        byte key = (byte) rawKey;
        for (int i = 0; i < encodeLen; i++) {
            byte b = bufBytes[i];
            // Each pass starts from the source byte, so only the last key character takes effect.
            for (int j = 0; j < verifyKey.length(); j++) {
                byte v = bufBytes[i];
                b = (byte) ((byte) (v ^ verifyKey.charAt(j)) - key);
            }
            encodeBytes[i] = b;
        }
        return encodeBytes;
    }

    /**
     * Per byte: add key, then XOR with the last character of verifyKey. With ENCRYPTION_OFFSET 13
     * and the key's final 'i' (0x69), 0xAA becomes 0xB7 and then 0xDE, and encryptBytes maps 0xDE
     * back to 0xAA.
     */
    public static byte[] decryptBytes(byte[] encodeBytes, int rawKey, String verifyKey) {
        int encodeLen = encodeBytes.length;
        byte[] buf = new byte[encodeLen];
        byte key = (byte) rawKey;
        for (int i = 0; i < encodeLen; i++) {
            byte b = encodeBytes[i];
            // Each pass starts from the source byte, so only the last key character takes effect.
            for (int j = 0; j < verifyKey.length(); j++) {
                byte v = encodeBytes[i];
                b = (byte) ((byte) (v + key) ^ verifyKey.charAt(j));
            }
            buf[i] = b;
        }
        return buf;
    }

}
