/*
 * A Flutter plugin entry point that owns a single BclWeb3ChannelManager. The manager is built when
 * the plugin attaches to the engine, or through registerWith in the older embedding, and destroyed
 * on engine detach. Activity attach and detach events are forwarded to the manager. A
 * configuration change is handled as a full detach followed by an attach with the new activity.
 */
package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;

import com.lorvoza.bcl_web3_flutter.callback.ActivityRegistry;
import com.lorvoza.bcl_web3_flutter.callback.PermissionRegistry;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public class BclWeb3FlutterPlugin implements FlutterPlugin, ActivityAware {

  private BclWeb3ChannelManager channelManager;

  /**
   * For the older embedding, the activity is forwarded only when the active context really is an
   * Activity.
   */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final BclWeb3FlutterPlugin plugin = new BclWeb3FlutterPlugin();
    plugin.startListening(registrar.context(), registrar.messenger());
    if (registrar.activeContext() instanceof Activity) {
      plugin.startListeningToActivity(registrar.activity(), registrar::addActivityResultListener, registrar::addRequestPermissionsResultListener);
    }
  }

  private void startListening(Context context, BinaryMessenger messenger) {
    channelManager = new BclWeb3ChannelManager(context, messenger);
  }

  private void startListeningToActivity(Activity ctx, ActivityRegistry activityRegistry, PermissionRegistry permissionRegistry) {
    // Activity events that arrive with no manager, before engine attach or after detach, are
    // ignored.
    if (null != channelManager) {
      channelManager.startListeningToActivity(ctx, activityRegistry, permissionRegistry);
    }
  }

  private void stopListening() {
    // There is no null check here, so this must follow startListening.
    channelManager.destroy();
    channelManager = null;
  }

  private void stopListeningToActivity() {
    if (null != channelManager) {
      channelManager.stopListeningToActivity();
    }
  }

  /** 1.先执行创建onAttachedToEngine,完成之后才能获取activity */

  //创建 MethodChannel和EventChannel用于Flutter与Java的交互
  @Override
  public void onAttachedToEngine(@NonNull FlutterPluginBinding flutterPluginBinding) {
    startListening(flutterPluginBinding.getApplicationContext(), flutterPluginBinding.getBinaryMessenger());
  }

  @Override
  public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
    stopListening();
  }

  /** 2.在engine创建完成后, 获取到activity后可获取为其添加监听 **/

  @Override
  public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
    startListeningToActivity(binding.getActivity(), binding::addActivityResultListener, binding::addRequestPermissionsResultListener);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // Configuration changes clear the activity exactly as a final detach does.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    stopListeningToActivity();
  }
}
