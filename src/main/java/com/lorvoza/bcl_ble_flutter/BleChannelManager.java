/*
 * Bridges Flutter to the BLE lock controller. One method channel is answered by
 * BleMethodCallHandler. Four event channels each turn their listen arguments into a BleDeviceInfo,
 * store it as the controller's config, and start a scan, connect, disconnect or command whose
 * results are pushed to the stream. All of them share one BleLockController, so each new listen
 * replaces the config the previous one set. The constructor wires everything up front;
 * startListening and stopListening attach and detach the Activity and its adapter-state receiver,
 * and dispose unhooks every channel and releases the controller.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.Nullable;

import com.lorvoza.bcl_ble_flutter.log.Logger;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class BleChannelManager {
    /**
     * Shared by the method handler and all four stream handlers; setConfig is called on it at the
     * start of every scan, connect and cmd listen.
     */
    private BleLockController bleController;
    private MethodChannel methodChannel;

    private EventChannel scanChannel;
    private EventChannel connectChannel;
    private EventChannel cmdChannel;
    private EventChannel listenChannel;

    @Nullable
    private BleMethodCallHandler methodCallHandler;
    /**
     * Non-null exactly while registered on activity: startListening creates and registers it, and
     * stopListening unregisters it and sets it back to null.
     */
    private BLEBroad receiver;

    /**
     * Kept so stopListening can unregister the receiver from the same Activity it was registered
     * on.
     */
    private Activity activity;

    public BleChannelManager(Context context, BinaryMessenger messenger) {
        bleController = new BleLockController(context);
        Logger.setDebug(true);
        // Channel names here must match the names the Dart side opens.
        methodChannel = new MethodChannel(messenger, "bcl_ble_flutter");
        methodCallHandler =
                new BleMethodCallHandler(
                        context,
                        new AppSettingsManager(),
                        new PermissionManager(),
                        new BleServiceManager(),
                        bleController);
        methodChannel.setMethodCallHandler(methodCallHandler);

        scanChannel = new EventChannel(messenger, "bcl_ble_flutter/event/scan");
        connectChannel = new EventChannel(messenger, "bcl_ble_flutter/event/connect");
        cmdChannel = new EventChannel(messenger, "bcl_ble_flutter/event/cmd");
        listenChannel = new EventChannel(messenger, "bcl_ble_flutter/event/listen");

        scanChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("test", "scanChannel onListen");
                // Arguments that are not a map are ignored, so the stream stays open but nothing
                // is emitted.
                if (arguments instanceof Map) {
                    Map map = (Map) arguments;
                    // These two values are only logged; the config itself comes from fromMap,
                    // which reads the "mac" key rather than "macAddress".
                    String mac = (String) map.get("macAddress");
                    String moduleId = (String) map.get("moduleId");
                    Log.e("test", "moduleId:" + moduleId + "   mac:" + mac);
                    bleController.setConfig(BleDeviceInfo.fromMap(map));
                    // Every result the controller reports becomes a success event; an error
                    // becomes a stream error with its code, message and null details.
                    bleController.scanDevice(events::success, (errorCode, errorMessage) -> events.error(errorCode, errorMessage, null));
                }
            }

            @Override
            public void onCancel(Object arguments) {
                Log.e("test", "scanChannel onCancel");
            }
        });

        connectChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("test", "connectChannel onListen");
                if (arguments instanceof Map) {
                    Map map = (Map) arguments;
                    String mac = (String) map.get("mac");
                    Log.e("test", "connectChannel  mac:" + mac);
                    BleDeviceInfo info = BleDeviceInfo.fromMap(map);
                    bleController.setConfig(info);

                    // Operation 2 connects and 3 disconnects, the disconnect reporting only
                    // successes; a map without "operation" parses to 0 and starts nothing.
                    if (info.operation == 2) {
                        bleController.connect(events::success, (errorCode, errorMessage) -> events.error(errorCode, errorMessage, null));
                    } else if (info.operation == 3) {
                        bleController.disconnect(events::success);
                    }
                }
            }

            @Override
            public void onCancel(Object arguments) {
                Log.e("test", "connectChannel onCancel");
            }
        });

        cmdChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("test", "cmdChannel onListen");
                if (arguments instanceof Map) {
                    Map map = (Map) arguments;
                    String operation = (String) map.get("type");
                    BleDeviceInfo info = BleDeviceInfo.fromMap(map);
                    bleController.setConfig(info);
                    // Only operation 4 with a non-null command sends anything; any other map
                    // leaves the stream open with no events.
                    if (info.operation == 4) {
                        if (info.command != null) {
                            bleController.sendCommand(info.command, events::success, (errorCode, errorMessage) -> events.error(errorCode, errorMessage, null));
                        }
                    }
                }
            }

            @Override
            public void onCancel(Object arguments) {

            }
        });

        listenChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object arguments, EventChannel.EventSink events) {
                Log.e("test", "listenChannel onListen");
                // Each listen gets exactly one event, a map with connected set to false, and
                // nothing else is sent from here.
                Map retMap = new HashMap<>();
                retMap.put("connected", false);
                events.success(retMap);
            }

            @Override
            public void onCancel(Object arguments) {
            }
        });


    }

    public void stopListening() {
        Log.d("native_ble_handler", "stopListeningToActivity");
        // Clears the handler's activity-bound state so later calls see a null activity and null
        // registries.
        if (methodCallHandler != null) {
            methodCallHandler.setActivity(null);
            methodCallHandler.setActivityRegistry(null);
            methodCallHandler.setPermissionRegistry(null);
            methodCallHandler.setBleStatusListener(null);
        }
        if (receiver != null) {
            // Must run before activity is set to null below, since the receiver has to be
            // unregistered from the Activity that registered it.
            activity.unregisterReceiver(receiver);
            receiver = null;
        }
        activity = null;
    }

    public void startListening(Activity currentActivity,
                               PermissionManager.ActivityRegistry activityRegistry,
                               PermissionManager.PermissionRegistry permissionRegistry) {
        Log.d("native_ble_handler", "startListeningToActivity");
        activity = currentActivity;
        // Only created when absent, so a second startListening without stopListening does not
        // register a second receiver.
        if (receiver == null) {
            receiver = new BLEBroad();
            //注册广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            activity.registerReceiver(receiver, filter);
        }

        if (methodCallHandler != null) {
            methodCallHandler.setActivity(currentActivity);
            methodCallHandler.setActivityRegistry(activityRegistry);
            methodCallHandler.setPermissionRegistry(permissionRegistry);
            // The listener hands whatever callback BleServiceManager.requestEnable passes,
            // including null, to the receiver registered above for adapter state changes.
            methodCallHandler.setBleStatusListener(receiver::setStatusCallback);
        }
    }

    public void dispose() {
        // Unhooking each channel before dropping it stops Flutter from routing further calls or
        // listens here; the Activity receiver is not touched and is left to stopListening.
        if (methodChannel != null) {
            methodChannel.setMethodCallHandler(null);
        }
        methodChannel = null;
        methodCallHandler = null;

        if (scanChannel != null) {
            scanChannel.setStreamHandler(null);
        }
        scanChannel = null;

        if (connectChannel != null) {
            connectChannel.setStreamHandler(null);
        }
        connectChannel = null;

        if (cmdChannel != null) {
            cmdChannel.setStreamHandler(null);
        }
        cmdChannel = null;

        if (listenChannel != null) {
            listenChannel.setStreamHandler(null);
        }
        listenChannel = null;

        if (bleController != null) {
            bleController.release();
        }
        bleController = null;
    }
}
