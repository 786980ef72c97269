package com.lorvoza.bcl_qr_flutter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.h0;
import androidx.annotation.i0;

import c.a.d.a.d_2;
import c.a.d.a.l;
import c.a.d.a.m;
import c.a.d.a.o;

import com.lorvoza.bcl_qr_flutter.functional.ActivityRegistry;

import io.flutter.embedding.engine.g.a_2;
import io.flutter.embedding.engine.g.c.c_2;

/**
 * BclQrFlutterPlugin
 */
public class BclQrFlutterPlugin implements a_2, m.c_2,
        io.flutter.embedding.engine.g.c.a_2 {

    private Context applicationContext;
    private m channel;
    private ActivityHelper activityHelper;

    @i0
    private Activity activity;

    @i0
    private ActivityRegistry activityRegistry;

    /**
     * Activity hooks are installed only when registrar.e() is an Activity. Otherwise activity
     * stays null and qrScan never starts a scan.
     */
    public static void registerWith(o.d_2 registrar) {
        final BclQrFlutterPlugin plugin = new BclQrFlutterPlugin();
        plugin.startListening(registrar.b(), registrar.f());
        if (registrar.e() instanceof Activity) {
            plugin.startListeningToActivity(registrar.d(), registrar::a);
        }
    }

    private void startListening(Context applicationContext, d_2 messenger) {
        channel = new m(messenger, "bcl_qr_flutter");
        channel.a(this);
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

    /**
     * The handler is unset before the channel reference is dropped.
     */
    private void stopListening() {
        channel.a(null);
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
    public void onAttachedToActivity(@h0 c_2 binding) {
        startListeningToActivity(binding.getActivity(), binding::a);
    }


    @Override
    public void onAttachedToEngine(@h0 a_2.b_2 binding) {
        startListening(binding.a(), binding.b());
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
    public void onDetachedFromEngine(@h0 a_2.b_2 binding) {
        stopListening();
    }

    @Override
    public void onMethodCall(@h0 l call, @h0 m.d_2 result) {
        switch (call.a) {
            case "getPlatformVersion":
                result.a("Android " + Build.VERSION.RELEASE);
                break;
            case "qrScan":
                // Without an attached activity no scan is started.
                if (activity != null) {
                    activityHelper.startScan(activity, result);
                }
                break;
            default:
                // Any other method name is answered through the no-argument a().
                result.a();
        }
    }

    @Override
    public void onReattachedToActivityForConfigChanges(@h0 c_2 binding) {
        onAttachedToActivity(binding);
    }
}
