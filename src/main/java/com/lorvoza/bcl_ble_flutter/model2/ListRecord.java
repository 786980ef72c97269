package com.lorvoza.bcl_ble_flutter.model2;

/**
 * Adds nothing to DeviceRecord; only its type sets it apart from the other replies.
 */
public class ListRecord extends DeviceRecord {
}
