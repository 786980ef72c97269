/*
 * Computes a 16-bit CRC with a 16-entry table, starting from 0xFFFF and applying no final XOR.
 * Each byte is fed in as two 4-bit nibbles, low nibble first. selfTest only prints one integer's
 * bytes in two orders as hex and never calls the checksum.
 */
package com.lorvoza.bcl_ble_flutter.binary;

public class Crc16 {
    private static int[] CRC_TABLE = {
            0x0000, 0xCC01, 0xD801, 0x1400, 0xF001, 0x3C00, 0x2800, 0xE401, 0xA001, 0x6C00, 0x7800, 0xB401, 0x5000, 0x9C01, 0x8801, 0x4400
    };

    public static int checksum(byte[] data) {
        // Covers the whole array; a null array throws NullPointerException on data.length.
        return compute(data, 0, data.length);
    }

    /**
     * No bounds check: if offset plus length runs past the array, ArrayIndexOutOfBoundsException
     * is thrown. Length 0 returns 0xFFFF unchanged.
     */
    public static int compute(byte[] data, int offset, int length) {
        int result = 0xFFFF;
        for (int a = 0; a < length; a++) {
            int t = data[offset + a];
            // Maps the signed byte into 0..255 before its nibbles are taken.
            if (t < 0) t += 256;

            // Shifting right by 4 and XORing an entry no larger than 0xFFFF keeps the register
            // within 16 bits.
            result = (result >> 4) ^ CRC_TABLE[(result ^ t) & 0xf];
            result = (result >> 4) ^ CRC_TABLE[((result ^ (t >> 4)) & 0xf)];
        }
        return result;
    }

    public static void selfTest(String[] args) {
        int data = 85284;
        byte[] datas = ByteUtils.intToBytes(false, data);
        byte[] datasBE = ByteUtils.intToBytes(true, data);

        System.out.println(HexUtils.toHexString(datas, datas.length));
        System.out.println(HexUtils.toHexString(datasBE, datasBE.length));

        System.out.println(ByteUtils.toHex(false, datas));
        System.out.println(ByteUtils.toHex(true, datasBE));
    }
}
