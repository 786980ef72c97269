package com.braletor.keyvoxstripeplugin.g;

import io.flutter.plugin.common.PluginRegistry;

/**
 * Decouples the plugin from the object that registers its listener.
 */
@FunctionalInterface
public interface ListenerRegistrar {
    /**
     * StripePlugin passes registrar::addActivityResultListener or binding::addActivityResultListener here.
     */
    void addListener(PluginRegistry.ActivityResultListener handler);
}
