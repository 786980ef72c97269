package com.lorvoza.bcl_ble_flutter.command;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;

import java.util.ArrayList;
import java.util.List;

public class CommandHelper
{
    private static final String TAG = "CommandHelper";

    private static final String DEVICE_ID_KEY = "DEVICE_ID";

    /**
     * Gives the hex of bytes[high] followed by bytes[low], uppercased, or "" if the array is too
     * short. Only high is bounds-checked, so low must not exceed high.
     */
    public static String toHexPair(byte[] bytes, int high, int low)
    {

        if (bytes.length > high)
        {

            return ByteUtils.toHex(true, new byte[]{bytes[high], bytes[low]}).toUpperCase();
        }

        return "";
    }

    public static String toHexByte(byte[] bytes, int i)
    {

        if (bytes.length > i)
        {

            return ByteUtils.toHex(true, new byte[]{bytes[i]}).toUpperCase();
        }

        return "";
    }

    // Splits the data into packets of the given size; the last packet holds the remainder.
    public static List<byte[]> splitChunks(byte[] data, int chunks)
    {

        // This is ceiling division: 10 bytes in chunks of 4 gives 3 packets of 4, 4 and 2 bytes.
        // Empty data gives an empty list, and a chunk size of 0 throws ArithmeticException.
        int total = data.length % chunks == 0 ? data.length / chunks : data.length / chunks + 1;

        List<byte[]> packets = new ArrayList<>();

        for (int i = 0; i < total; i++)
        {

            if (i == total - 1)
            {

                byte[] lastPacket = new byte[data.length - (i * chunks)];

                System.arraycopy(data, i * chunks, lastPacket, 0, lastPacket.length);

                packets.add(lastPacket);
            } else
            {

                byte[] packet = new byte[chunks];

                System.arraycopy(data, i * chunks, packet, 0, packet.length);

                packets.add(packet);
            }
        }

        return packets;
    }
}
