/*
 * Wraps one received frame: the constructor reads the stored checksum from offset 2, and
 * verifyChecksum recomputes ChecksumUtils.checksum over every byte from index 5 on and compares
 * the two as shorts.
 */
package com.lorvoza.bcl_ble_flutter.command;

import com.lorvoza.bcl_ble_flutter.binary.ByteReader;
import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;

public class CommandFrame
{

    /**
     * Not read from the bytes; it stays 0xFEFE unless a caller assigns it, and only then does the
     * header test fail.
     */
    public short header = (short) 0xFEFE;

    public short checksum;

    protected byte[] data;

    protected byte[] buffer;

    protected ByteReader reader;

    public CommandFrame(byte[] bytes)
    {

        this.data = bytes;

        // The checksum is stored right after the two header bytes.
        this.reader = new ByteReader(false, bytes, 2);

        this.checksum = reader.readShort();
    }

    public short computeChecksum(byte[] data)
    {
        return (short) ChecksumUtils.checksum(data);
    }

    public boolean verifyChecksum()
    {
        if (this.header != (short) 0xFEFE)
            return false;

        // The checksum covers everything after the first five bytes.
        byte[] toChecksum = new byte[data.length - 5];

        for (int i = 0; i < toChecksum.length; i++)
        {

            toChecksum[i] = this.data[i + 5];
        }

        short checksum = computeChecksum(toChecksum);

        return this.checksum == checksum;
    }

    public byte[] getData()
    {
        return data;
    }

    /**
     * Replaces the bytes only; the checksum read in the constructor is kept and compared against
     * the new data.
     */
    public void setData(byte[] data)
    {
        this.data = data;
    }
}
