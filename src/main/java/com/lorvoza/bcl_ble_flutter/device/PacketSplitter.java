/*
 * Splits one byte block into a list of byte arrays.
 */
package com.lorvoza.bcl_ble_flutter.device;

import java.util.List;

public interface PacketSplitter {
    List<byte[]> split(byte[] dataBlocks);
}
