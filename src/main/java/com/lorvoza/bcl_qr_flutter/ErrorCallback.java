package com.lorvoza.bcl_qr_flutter;

/**
 * Reports a failure as an error code and a description, both strings. It has a single method, so a
 * lambda can implement it.
 */
@FunctionalInterface
public interface ErrorCallback {
    void onError(String errorCode, String errorDesc);
}
