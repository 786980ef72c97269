/*
 * DecodeUtil.decode calls this once per successful decode.
 */
package com.lorvoza.bcl_qr_flutter.qr;

/**
 * Receives the text of a decoded QR code.
 */
public interface IResultCallback {
    void onResult(String result);
}
