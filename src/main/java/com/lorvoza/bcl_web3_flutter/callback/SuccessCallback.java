/*
 * A single-method success hook, so it can be given as a lambda.
 */
package com.lorvoza.bcl_web3_flutter.callback;

/**
 * Hands a job's result (a Map, Boolean or String) to the channel.
 */
@FunctionalInterface
public interface SuccessCallback {
    void onSuccess(Object result);
}
