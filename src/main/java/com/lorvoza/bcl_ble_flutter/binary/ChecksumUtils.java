/*
 * Computes frame checksums: a plain sum of unsigned bytes here, and a CRC value obtained from
 * Crc16.
 */
package com.lorvoza.bcl_ble_flutter.binary;

public class ChecksumUtils
{
    /**
     * Sum of the unsigned bytes; frames keep its low 16 bits.
     */
    public static int checksum(byte[] data)
    {
        int sum = 0;
        for (byte b : data)
        {
            // Masking with 0xff keeps bytes above 0x7F positive, so byte 0xFF adds 255, not -1.
            sum += b & 0xff;
        }
        return sum;
    }

    public static int calculateCrc(byte[] data)
    {
        return Crc16.checksum(data);
    }
}
