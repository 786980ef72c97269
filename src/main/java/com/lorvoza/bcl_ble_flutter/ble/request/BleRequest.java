/*
 * Holds one queued write for a GATT link: the frame bytes, the reply name that completes it, and
 * how long it may wait.
 */
package com.lorvoza.bcl_ble_flutter.ble.request;

/**
 * One frame to write. tag is the function name of the reply that ends its cycle; a request that
 * expects no response ends its cycle once its last chunk is written, otherwise after timeout ms.
 */
public class BleRequest {
    public byte[] data;
    public String tag;
    public boolean expectResponse;
    /**
     * Milliseconds; the link starts its timeout task with this delay when the request begins its
     * cycle.
     */
    public int timeout = 10000;
}
