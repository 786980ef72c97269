/*
 * A lambda-friendly hook for registering a listener for activity results.
 */
package com.lorvoza.bcl_web3_flutter.callback;

import io.flutter.plugin.common.PluginRegistry;

@FunctionalInterface
public interface ActivityRegistry {
    void addListener(PluginRegistry.ActivityResultListener handler);
}
