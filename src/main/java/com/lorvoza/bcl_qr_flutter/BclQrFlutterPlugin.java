package com.lorvoza.bcl_qr_flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import com.lorvoza.bcl_qr_flutter.functional.ActivityRegistry;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * BclQrFlutterPlugin
 */
public class BclQrFlutterPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler,
        ActivityAware {

    private Context applicationContext;
    private MethodChannel channel;
    private ActivityHelper activityHelper;

    @Nullable
    private Activity activity;

    @Nullable
    private ActivityRegistry activityRegistry;

    /**
     * Activity hooks are installed only when registrar.activeContext() is an Activity. Otherwise activity
     * stays null and qrScan never starts a scan.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final BclQrFlutterPlugin plugin = new BclQrFlutterPlugin();
        plugin.startListening(registrar.context(), registrar.messenger());
        if (registrar.activeContext() instanceof Activity) {
            plugin.startListeningToActivity(registrar.activity(), registrar::addActivityResultListener);
        }
    }

    private void startListening(Context applicationContext, BinaryMessenger messenger) {
        channel = new MethodChannel(messenger, "bcl_qr_flutter");
        channel.setMethodCallHandler(this);
        this.applicationContext = applicationContext;
    }

    /**
     * A new ActivityHelper is created and registered on every attach, including a reattach after a
     * configuration change.
     */
    private void startListeningToActivity(Activity activity, ActivityRegistry activityRegistry) {
        this.activity = activity;
        this.activityRegistry = activityRegistry;
        activityHelper = new ActivityHelper();
        activityRegistry.addListener(activityHelper);
    }

    private void stopListening() {
        channel.setMethodCallHandler(null);
        channel = null;
    }

    /**
     * Only references are cleared. Until an activity attaches again, qrScan calls start nothing.
     */
    private void stopListeningToActivity() {
        activity = null;
        activityRegistry = null;
        activityHelper = null;
    }

    @Override
    public void onAttachedToActivity(@NonNull ActivityPluginBinding binding) {
        startListeningToActivity(binding.getActivity(), binding::addActivityResultListener);
    }


    @Override
    public void onAttachedToEngine(@NonNull FlutterPluginBinding binding) {
        startListening(binding.getApplicationContext(), binding.getBinaryMessenger());
    }

    @Override
    public void onDetachedFromActivity() {
        stopListeningToActivity();
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach.
        // onReattachedToActivityForConfigChanges then attaches again with a fresh helper.
        onDetachedFromActivity();
    }

    @Override
    public void onDetachedFromEngine(@NonNull FlutterPluginBinding binding) {
        stopListening();
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getPlatformVersion":
                result.success("Android " + Build.VERSION.RELEASE);
                break;
            case "qrScan":
                // Without an attached activity no scan is started, and the call fails as a
                // cancelled scan does.
                if (activity != null) {
                    activityHelper.startScan(activity, result);
                } else {
                    result.error("11", "fail~", null);
                }
                break;
            default:
                result.notImplemented();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@NonNull ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }
}
