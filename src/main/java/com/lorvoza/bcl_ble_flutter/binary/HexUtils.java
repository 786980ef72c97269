package com.lorvoza.bcl_ble_flutter.binary;

import java.util.Locale;

public class HexUtils {
    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();
    private static final String HEX_CHARS = "0123456789ABCDEF";

    /**
     * Example: "0a 1B" becomes "0A1B", which has even length and only hex digits, so it is true.
     * "ABC" fails the even-length test. Null input throws NullPointerException.
     */
    public static boolean isHex(String s) {
        s = s.toString().trim().replace(" ", "");
        s = s.toUpperCase(Locale.US);
        int len = s.length();
        if (len <= 1 || len % 2 != 0) {
            return false;
        }
        for (int a = 0; a < len; ++a) {
            if (!HEX_CHARS.contains(s.substring(a, a + 1))) {
                return false;
            }
        }
        return true;
    }
    /**
     * Example: "1f ff" yields {0x1F, 0xFF}. With an odd length the last character is dropped, and
     * a non-hex pair makes Integer.decode throw NumberFormatException.
     */
    public static byte[] toBytes(String packet) {
        packet = packet.trim().replace(" ", "");
        packet = packet.toUpperCase(Locale.US);
        int outLen = packet.length() / 2;
        byte[] result = new byte[outLen];
        for (int a = 0; a < outLen; ++a) {
            result[a] = (byte) (Integer.decode("0x" + packet.substring(a * 2, a * 2 + 1)
                    + packet.substring(a * 2 + 1, a * 2 + 2)).intValue() & 0xFF);
        }
        return result;
    }
    /**
     * Convert Hex string into binary
     *
     * @param str  hex string
     * @return  binary string
     */
    public static String hexToString(String str) {
        // The decoded bytes become a String through the platform default charset.
        str = str.toString().trim().replace(" ", "");
        str = str.toUpperCase(Locale.US);
        char[] charArray = str.toCharArray();
        int length = str.length() / 2;
        byte[] bytes = new byte[length];
        for (int a = 0; a < length; a++) {
            // Shift binds tighter than & and |, so each pair forms high<<4 | low; for example "4A"
            // gives 0x40 | 0x0A = 0x4A.
            bytes[a] = (byte) (HEX_CHARS.indexOf(charArray[a * 2]) << 4 & 0xFF
                    | HEX_CHARS.indexOf(charArray[a * 2 + 1]));
        }
        return new String(bytes);
    }
    public static String toHex(String str) {
        StringBuilder buffer = new StringBuilder();
        // getBytes uses the platform default charset; for example "AB" encodes to "41 42".
        byte[] pkt = str.getBytes();
        for (int a = 0; a < pkt.length; ++a) {
            buffer.append(HEX_DIGITS[(pkt[a] & 0xF0) >> 4]);
            buffer.append(HEX_DIGITS[pkt[a] & 0x0F]);
            buffer.append(' ');
        }
        return buffer.toString().trim();
    }

    public static String toUnicodeEscape(String action) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < action.length(); i++) {
            char c = action.charAt(i);

            String hex = Integer.toHexString(c);

            // pad to four hex digits so every escape is six characters long
            sb.append("\\u");
            for (int pad = hex.length(); pad < 4; pad++) sb.append('0');

            sb.append(hex);
        }
        return sb.toString();
    }

    public static String fromUnicodeEscape(String action) {
        // Reads fixed six-character groups and ignores any trailing partial group.
        int len = action.length() / 6;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) {
            String sub = action.substring(i * 6, (i + 1) * 6);
            sub = sub.substring(2);
            int hex = (Integer.valueOf(sub.substring(0,2), 16) << 8) | (Integer.valueOf(sub.substring(2), 16));
            String str = new String(Character.toChars(hex));
            sb.append(str);
        }
        return sb.toString();
    }

    /**
     * len must not exceed pkt.length. For {0x1F, 0xA0} with len 2 the result is "1F A0"; len 0
     * gives "".
     */
    public static String toHexString(byte[] pkt, int len) {
        StringBuilder buffer = new StringBuilder();
        for (int a = 0; a < len; ++a) {
            buffer.append(HEX_DIGITS[(pkt[a] & 0xF0) >> 4]);
            buffer.append(HEX_DIGITS[pkt[a] & 0x0F]);
            buffer.append(' ');
        }
        return buffer.toString().trim().toUpperCase(Locale.US);
    }
    public static String toHexString(byte[] pkt) {
        StringBuilder buffer = new StringBuilder();
        // A null array counts as empty and yields "".
        int len = pkt == null ? 0 : pkt.length;
        for (int a = 0; a < len; ++a) {
            buffer.append(HEX_DIGITS[(pkt[a] & 0xF0) >> 4]);
            buffer.append(HEX_DIGITS[pkt[a] & 0x0F]);
            buffer.append(' ');
        }
        return buffer.toString().trim().toUpperCase(Locale.US);
    }
}
