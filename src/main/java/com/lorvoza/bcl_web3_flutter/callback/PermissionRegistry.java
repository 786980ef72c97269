/*
 * A lambda-friendly hook for registering a listener for permission request results.
 */
package com.lorvoza.bcl_web3_flutter.callback;

import io.flutter.plugin.common.PluginRegistry;

@FunctionalInterface
public interface PermissionRegistry {
    void addListener(PluginRegistry.RequestPermissionsResultListener handler);
}
