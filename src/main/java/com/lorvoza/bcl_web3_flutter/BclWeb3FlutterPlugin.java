package com.lorvoza.bcl_web3_flutter;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.h0;

import c.a.d.a.d_2;
import c.a.d.a.o;

import com.lorvoza.bcl_web3_flutter.callback.ActivityRegistry;
import com.lorvoza.bcl_web3_flutter.callback.PermissionRegistry;

import io.flutter.embedding.engine.g.a_2;
import io.flutter.embedding.engine.g.c.c_2;

/**
 * One channel manager lives from engine attach to engine detach. Activity attach and detach only
 * swap the activity inside it.
 */
public class BclWeb3FlutterPlugin implements a_2, io.flutter.embedding.engine.g.c.a_2 {

  private BclWeb3ChannelManager channelManager;

  public static void registerWith(o.d_2 registrar) {
    final BclWeb3FlutterPlugin plugin = new BclWeb3FlutterPlugin();
    // The manager is built before the activity is attached, because startListeningToActivity does
    // nothing without one.
    plugin.startListening(registrar.b(), registrar.f());
    if (registrar.e() instanceof Activity) {
      plugin.startListeningToActivity(registrar.d(), registrar::a, registrar::a);
    }
  }

  private void startListening(Context context, d_2 messenger) {
    channelManager = new BclWeb3ChannelManager(context, messenger);
  }

  private void startListeningToActivity(Activity ctx, ActivityRegistry activityRegistry, PermissionRegistry permissionRegistry) {
    if (null != channelManager) {
      channelManager.startListeningToActivity(ctx, activityRegistry, permissionRegistry);
    }
  }

  private void stopListening() {
    // Assumes startListening ran first. There is no null guard here, unlike the other lifecycle
    // paths.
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
  public void onAttachedToEngine(@h0 a_2.b_2 flutterPluginBinding) {
    startListening(flutterPluginBinding.a(), flutterPluginBinding.b());
  }

  @Override
  public void onDetachedFromEngine(@h0 a_2.b_2 binding) {
    stopListening();
  }

  /** 2.在engine创建完成后, 获取到activity后可获取为其添加监听 **/

  @Override
  public void onAttachedToActivity(@h0 c_2 binding) {
    startListeningToActivity(binding.getActivity(), binding::a, binding::a);
  }

  @Override
  public void onDetachedFromActivityForConfigChanges() {
    // A configuration change runs a plain detach followed by a fresh attach. The channel manager
    // survives; only its activity is replaced.
    onDetachedFromActivity();
  }

  @Override
  public void onReattachedToActivityForConfigChanges(@h0 c_2 binding) {
    onAttachedToActivity(binding);
  }

  @Override
  public void onDetachedFromActivity() {
    stopListeningToActivity();
  }
}
