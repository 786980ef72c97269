/*
 * A single-method interface, so a lambda or method reference can take a result.
 */
package com.braletor.keyvoxstripeplugin.g;

@FunctionalInterface
public interface SuccessCallback {
    /**
     * Result is untyped; the receiver casts it to what it expects.
     */
    void onSuccess(Object result);
}
