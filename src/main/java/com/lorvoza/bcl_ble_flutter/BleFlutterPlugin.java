/*
 * Flutter plugin entry point that ties BleChannelManager to the engine and Activity lifecycles.
 * Engine attach creates the manager and engine detach disposes it. Activity attach and reattach
 * start listening with the Activity and its result-listener registries, while both kinds of
 * activity detach stop listening.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class BleFlutterPlugin implements FlutterPlugin, ActivityAware {
    private BleChannelManager channelManager;

    /**
     * Plugin registration.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        // On this registration path the manager is created first, and listening starts only when
        // the registrar's active context is an Activity.
        BleFlutterPlugin plugin = new BleFlutterPlugin();
        plugin.attach(registrar.context(), registrar.messenger());
        if (registrar.activeContext() instanceof Activity) {
            // Method references adapt the registrar's listener-adding methods to the
            // PermissionManager registry interfaces.
            plugin.startListening(registrar.activity(), registrar::addActivityResultListener, registrar::addRequestPermissionsResultListener);
        }
    }

    private void stopListening() {
        if (channelManager != null) {
            channelManager.stopListening();
        }
    }

    // ActivityAware methods
    @Override
    public void onAttachedToActivity(final @NonNull ActivityPluginBinding activityPluginBinding) {
        startListening(activityPluginBinding.getActivity(), activityPluginBinding::addActivityResultListener, activityPluginBinding::addRequestPermissionsResultListener);
    }

    // FlutterPlugin methods
    @Override
    public void onAttachedToEngine(final @NonNull FlutterPlugin.FlutterPluginBinding binding) {
        attach(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        stopListening();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A config change is handled like a full detach; onReattachedToActivityForConfigChanges
        // then starts listening again with the new Activity.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
        detach();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding activityPluginBinding) {
        onAttachedToActivity(activityPluginBinding);
    }

    private void attach(Context context, BinaryMessenger messenger) {
        // Each attach builds a new manager, which registers its own channel handlers on the
        // messenger.
        channelManager = new BleChannelManager(context, messenger);
    }

    private void detach() {
        channelManager.dispose();
        channelManager = null;
    }

    private void startListening(Activity activity, PermissionManager.ActivityRegistry activityRegistry,
                                PermissionManager.PermissionRegistry permissionRegistry) {
        // Activity callbacks that arrive with no manager are ignored.
        if (channelManager != null) {
            channelManager.startListening(activity, activityRegistry, permissionRegistry);
        }
    }
}
