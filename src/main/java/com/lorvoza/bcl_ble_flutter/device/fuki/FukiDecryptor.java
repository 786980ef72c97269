/*
 * Checks the flag byte at index 9 of a received frame. When the flag is set, it rebuilds the frame
 * in a new array of the same length by copying its head, middle and final byte. Unflagged frames,
 * null frames and frames shorter than 12 bytes are returned as the same array.
 */
package com.lorvoza.bcl_ble_flutter.device.fuki;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.log.Logger;

public class FukiDecryptor {

    public static boolean isEncrypted(byte[] dataReturn) {

        // Twelve bytes is the minimum, so the length - 12 allocation in decrypt can never be
        // negative.
        if (dataReturn == null || dataReturn.length < 12) {
            return false;
        }
        String encryptedFlag = ByteUtils.byteToHex(dataReturn[9]);

        /**
         * 判断是否是加密的,如果加密则需要解密,位置在9, 固定值为01
         */
        return "01".equals(encryptedFlag);
    }

    public static byte[] decrypt(byte[] dataReturn, byte[] key) {

        if (!isEncrypted(dataReturn)) return dataReturn;

        Logger.log("decryptData----------------------------------------------");

        // Holds the bytes at indices 11 through length-2, that is, everything after the first 11
        // bytes except the last one. For a 20-byte frame that is 8 bytes, indices 11 to 18.
        byte[] removeBytes = new byte[dataReturn.length - 12];

        /**
         * 数组拷贝 放入去掉 11-12 并且去掉末尾的的字节
         */

        System.arraycopy(dataReturn, 11, removeBytes, 0, removeBytes.length);

        /**
         * 复原成原有命令 包括头部 尾部 重新去包含校验和对比
         */
        byte[] frame = new byte[removeBytes.length + 12];
        System.arraycopy(dataReturn, 0, frame, 0, 11);
        System.arraycopy(removeBytes, 0, frame, 11, removeBytes.length);
        // The final byte is copied on its own. For the 20-byte example, the result has indices
        // 0-10 from the input head, 11-18 from removeBytes and 19 from the input's last byte.
        frame[frame.length - 1] = dataReturn[dataReturn.length - 1];
        return frame;
    }
}
