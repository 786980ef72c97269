/*
 * Answers calls on the plugin's method channel by delegating to the permission, app-settings and
 * adapter-state helpers. Each helper reports back through the same Result via a success or an
 * error lambda. The activity, registries and status listener are set by BleChannelManager when an
 * Activity attaches and cleared when it detaches, so any of them may be null when a call arrives.
 * Both Bluetooth calls first request permissions and only then query or enable the adapter;
 * unknown method names get notImplemented.
 */
package com.lorvoza.bcl_ble_flutter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

final class BleMethodCallHandler implements MethodChannel.MethodCallHandler {
    private final Context context;
    private final AppSettingsManager appSettings;
    private final PermissionManager permissionHelper;
    private final BleServiceManager bleServiceManager;
    private final BleLockController bleController;

    /**
     * Passed as-is to the helpers, which receive null while no Activity is attached.
     */
    @Nullable
    private Activity activity;

    @Nullable
    private PermissionManager.ActivityRegistry activityRegistry;

    @Nullable
    private PermissionManager.PermissionRegistry permissionRegistry;

    /**
     * Forwards callbacks to the adapter-state receiver; requestEnable uses it to report the status
     * after its prompt.
     */
    @Nullable
    private BleServiceManager.StatusListener bleStatusListener;

    BleMethodCallHandler(
            Context context,
            AppSettingsManager appSettings,
            PermissionManager permissionHelper,
            BleServiceManager bleServiceManager,
            BleLockController bleController) {
        this.context = context;
        this.appSettings = appSettings;
        this.permissionHelper = permissionHelper;
        this.bleServiceManager = bleServiceManager;
        this.bleController = bleController;
    }

    public void setActivity(@Nullable Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        Log.d("BleMethodCallHandler", "native onMethodCall method:" + call.method);
        switch (call.method) {
            // These methods are accepted with no action and answered with success.
            case "setUUID":
            case "setDeviceType":
            case "setDeviceInfo":
                result.success(null);
                break;
            case "scanStop":
                Log.e("test", "onMethodCall scanStop");
                // The controller answers through result::success, so this case does not answer the
                // result itself.
                bleController.stopScan(result::success);
                break;

            case "checkPermissionStatus":
                // The argument is read through its string form, so Integer 3 and "3" both give 3;
                // a non-numeric value throws NumberFormatException.
                int permission = Integer.parseInt(call.arguments.toString());

                permissionHelper.checkPermissionStatus(
                        permission,
                        context,
                        activity,
                        result::success,
                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                break;
            case "shouldShowRequestPermissionRationale":
                int shouldPermission = Integer.parseInt(call.arguments.toString());

                permissionHelper.shouldShowRequestPermissionRationale(
                        shouldPermission,
                        activity,
                        result::success,
                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                break;
            case "openAppSettings":
                appSettings.openAppSettings(
                        context,
                        result::success,
                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                break;
            case "checkBleServiceStatus":
                // Permissions come first: the adapter state is only queried when the permission
                // map holds 1 under key 3, otherwise the call fails with a permission error.
                permissionHelper.requestPermissions(
                        activity,
                        permissionRegistry,
                        resultStatus -> {
                            // A null map returns without answering result.
                            if (resultStatus == null) {
                                return;
                            }

                            Integer permissionStatus = resultStatus.get(3);
                            if (permissionStatus != null && permissionStatus == 1) {
                                // Answers with the adapter code: 2 for no adapter, 0 for off, 1
                                // for on.
                                this.bleServiceManager.checkServiceStatus(result::success);
                            } else {
                                // Reached with null details when the status is missing or not 1,
                                // for example a map holding 0 under key 3.
                                result.error(
                                        "PermissionHandler.PermissionManager", "未获取到蓝牙权限", null);
                            }
                        },
                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                break;
            case "requestOpenBle":
                // Uses the same permission gate as checkBleServiceStatus. requestEnable then
                // answers at once unless the adapter is off, in which case the answer comes
                // through the status listener after the system prompt.
                permissionHelper.requestPermissions(
                        activity,
                        permissionRegistry,
                        resultStatus -> {
                            if (resultStatus == null) {
                                return;
                            }

                            Integer permissionStatus = resultStatus.get(3);
                            if (permissionStatus != null && permissionStatus == 1) {
                                this.bleServiceManager.requestEnable(
                                        activity, bleStatusListener, result::success,
                                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                            } else {
                                result.error(
                                        "PermissionHandler.PermissionManager", "未获取到蓝牙权限", null);
                            }
                        },
                        (errorCode, errorDescription) -> result.error(errorCode, errorDescription, null));
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Receives receiver::setStatusCallback from startListening and null from stopListening.
     */
    public void setBleStatusListener(@Nullable BleServiceManager.StatusListener bleStatusListener) {
        this.bleStatusListener = bleStatusListener;
    }

    public void setActivityRegistry(@Nullable PermissionManager.ActivityRegistry activityRegistry) {
        this.activityRegistry = activityRegistry;
    }

    public void setPermissionRegistry(@Nullable PermissionManager.PermissionRegistry permissionRegistry) {
        this.permissionRegistry = permissionRegistry;
    }
}
