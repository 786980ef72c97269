/*
 * Picks protocol helpers by the concrete type of a BleConnection: createCommand returns the
 * matching BaseCommand, and extractDeviceId pulls a two-byte id from a received frame for the two
 * frame layouts it knows.
 */
package com.lorvoza.bcl_ble_flutter.command;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.device.fuki.CommandGattCallback;
import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockCommand;
import com.lorvoza.bcl_ble_flutter.lock.protocol.BleLockConnection;
import com.lorvoza.bcl_ble_flutter.lock.protocol.LockCommand;
import com.lorvoza.bcl_ble_flutter.smartlock.command.SmartLockBleConnection;
import com.lorvoza.bcl_ble_flutter.smartlock.command.SmartLockCommand;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;

public class CommandFactory
{
    public static BaseCommand createCommand(BleConnection connection)
    {
        if(connection == null) {
            return null ;
        }
        // The checks run in this order, so a connection matching several types gets the first
        // match.
        if (connection instanceof SmartLockBleConnection)
            return new SmartLockCommand();

        if (connection instanceof CommandGattCallback)
            return new FukiLockCommand();

        if (connection instanceof BleLockConnection)
            return new LockCommand();

        return null;
    }

    public static String extractDeviceId(BleConnection connection, byte[] value)
    {

        // Missing input gives null, while an unknown connection type, a frame not starting with
        // FEFE, or one too short gives "".
        if (connection == null || value == null)
            return null;

        if (connection instanceof SmartLockBleConnection)
        {
            String newResponsePattern = "FEFE";
            // A frame of at least 9 bytes yields byte 8 then byte 7 as hex, e.g. 0x12 then 0x34
            // gives "1234".
            if (ByteUtils.toHex(true, value).startsWith(newResponsePattern))
                return CommandHelper.toHexPair(value, 8, 7);
        }
        else if (connection instanceof CommandGattCallback)
        {
            String newResponsePattern = "FEFE";
            // Same check, but bytes 13 then 12 are read, so the frame needs at least 14 bytes.
            if (ByteUtils.toHex(true, value).startsWith(newResponsePattern))
                return CommandHelper.toHexPair(value, 13, 12);
        }

        return "";
    }
}
