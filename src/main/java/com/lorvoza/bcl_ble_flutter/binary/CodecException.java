/*
 * Unchecked exception with a message; BinaryRecord's parse methods catch it and return null.
 */
package com.lorvoza.bcl_ble_flutter.binary;

public class CodecException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public CodecException(String msg) {
        super(msg);
    }
}
