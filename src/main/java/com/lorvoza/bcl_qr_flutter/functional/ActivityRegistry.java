/*
 * A single-method hook, usable as a lambda, through which the plugin hands over its listener for
 * activity results.
 */
package com.lorvoza.bcl_qr_flutter.functional;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Where the plugin registers its activity result listener: the registrar or the activity binding.
 */
@FunctionalInterface
public interface ActivityRegistry {
    void addListener(PluginRegistry.ActivityResultListener handler);
}
