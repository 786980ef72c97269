/*
 * A single-method interface, so a lambda can take the failure.
 */
package com.braletor.keyvoxstripeplugin.g;

@FunctionalInterface
public interface ErrorCallback {
    /**
     * Reports a failure as a message plus a separate cause string.
     */
    void onError(String message, String cause);
}
