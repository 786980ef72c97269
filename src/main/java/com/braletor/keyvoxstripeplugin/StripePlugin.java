/*
 * Connects the plugin to Flutter through the registrar-based entry point and through the
 * FlutterPlugin and ActivityAware callbacks, sending each into the same four setup and teardown
 * methods. Engine attach and detach drive the channel methods with the application context and
 * messenger. Activity attach and detach drive the activity methods and pass the matching
 * addActivityResultListener as a ListenerRegistrar, so setupActivity doesn't depend on which
 * object registers listeners.
 */
package com.braletor.keyvoxstripeplugin;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import com.braletor.keyvoxstripeplugin.g.ListenerRegistrar;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

public class StripePlugin implements FlutterPlugin, ActivityAware {
  // Registration through the older registrar-based plugin API.
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final StripePlugin instance = new StripePlugin();
    instance.setupChannel(registrar.context(), registrar.messenger());
    // Activity setup runs only when the registrar's active context is an Activity; otherwise only
    // the channel is set up.
    if (registrar.activeContext() instanceof Activity) {
      instance.setupActivity(registrar.activity(), registrar::addActivityResultListener);
    }
  }

  private void setupChannel(Context context, BinaryMessenger messenger) {
  }

  private void teardownChannel() {
  }

  private void setupActivity(Activity activity, ListenerRegistrar listenerRegistrar) {
  }

  private void teardownActivity() {
  }

  // ---FlutterPlugin
  @Override
  public void onAttachedToEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    setupChannel(binding.getApplicationContext(), binding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPlugin.FlutterPluginBinding binding) {
    teardownChannel();
  }

  // ---ActivityAware
  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    setupActivity(binding.getActivity(), binding::addActivityResultListener);
  }

  @Override
  public void onDetachedFromActivity() {
    teardownActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    // A configuration change is handled as a full activity detach followed by a fresh attach, so
    // setupActivity runs again with the new binding.
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    onDetachedFromActivity();
  }
  // --- ActivityAware
}
