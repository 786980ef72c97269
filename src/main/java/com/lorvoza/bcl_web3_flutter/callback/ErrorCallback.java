/*
 * A single-method failure hook, so it can be given as a lambda.
 */
package com.lorvoza.bcl_web3_flutter.callback;

/**
 * Reports a failure as an error code and a description, both strings.
 */
@FunctionalInterface
public interface ErrorCallback {
    void onError(String errorCode, String errorDesc);
}
