/*
 * A single-method interface, so a lambda can forward both strings.
 */
package com.lorvoza.bcl_ble_flutter;

/**
 * Carries an error code and description, which are forwarded as a Flutter error result.
 */
@FunctionalInterface
interface ErrorCallback {
    void onError(String errorCode, String errorDescription);
}
