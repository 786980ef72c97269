/*
 * Maps a module id or lock-type name to the BleConnection implementation for that kind of lock,
 * and converts module ids into lock-type names. createDevice and createDeviceByLockType log and
 * return null when the input is not recognised, so callers must check the result. isNewModuleId
 * and isLegacyModuleId split module ids into two groups, and toLockType turns those groups into
 * EMPTY_LOCK_TYPE or LOCK_TYPE_FUKI.
 */
package com.lorvoza.bcl_ble_flutter.command;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.device.fuki.CommandGattCallback;
import com.lorvoza.bcl_ble_flutter.lock.protocol.BleLockConnection;
import com.lorvoza.bcl_ble_flutter.smartlock.command.SmartLockBleConnection;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;
import com.lorvoza.bcl_ble_flutter.log.Logger;

public class DeviceFactory {
    public static final String MODULE_1001 = "1001";
    public static final String MODULE_1002 = "1002";
    public static final String MODULE_1003 = "1003";
    public static final String MODULE_1004 = "1004";
    public static final String MODULE_1005 = "1005";
    public static final String MODULE_1006 = "1006";
    public static final String EMPTY_MODULE = "";

    public static final String LOCK_TYPE_FUKI = "fuki";
    public static final String EMPTY_LOCK_TYPE = "";

    /**
     * 根据module号，初始化BleDevice。
     */
    public static BleConnection createDevice(Context context, String moduleId, BluetoothDevice device) {

        // Matching ignores case. A null moduleId fails every branch, because equalsIgnoreCase
        // returns false for null, and ends at the null return.
        if (MODULE_1001.equalsIgnoreCase(moduleId)) {
            return new SmartLockBleConnection(context, device);
        } else if (MODULE_1002.equalsIgnoreCase(moduleId) || MODULE_1004.equalsIgnoreCase(moduleId)) {
            // These are the same two ids that isLegacyModuleId accepts.
            return new CommandGattCallback(context, device);
        } else if (
                MODULE_1003.equalsIgnoreCase(moduleId) ||
                        MODULE_1005.equalsIgnoreCase(moduleId) ||
                        MODULE_1006.equalsIgnoreCase(moduleId) ||
                        EMPTY_MODULE.equalsIgnoreCase(moduleId)) {
            // This is the same set of ids as isNewModuleId, EMPTY_MODULE included, but compared
            // without regard to case.
            return new BleLockConnection(context, device);
        }

        Logger.log("DeviceFactory", "moduleId未知，无法初始化BLE Device");

        return null;
    }

    public static BleConnection createDeviceByLockType(Context context, String lockTypeName, BluetoothDevice device) {
        // LOCK_TYPE_FUKI picks the same class as the legacy module ids, and EMPTY_LOCK_TYPE the
        // same class as the new ones. So createDeviceByLockType(toLockType(id)) yields the same
        // class as createDevice(id) for every id that toLockType recognises.
        if (LOCK_TYPE_FUKI.equalsIgnoreCase(lockTypeName)) {
            return new CommandGattCallback(context, device);
        } else if (EMPTY_LOCK_TYPE.equalsIgnoreCase(lockTypeName)) {
            return new BleLockConnection(context, device);
        }

        Logger.log("DeviceFactory", "lockTypeName未知，无法初始化BLE Device");

        return null;
    }

    public static boolean isNewModuleId(String moduleId) {
        // Unlike createDevice, this comparison is case-sensitive. Null is rejected first because
        // equals is called on moduleId itself.
        if (moduleId == null) return false;

        if (moduleId.equals(MODULE_1003) || moduleId.equals(MODULE_1005) || moduleId.equals(MODULE_1006) || moduleId.equals(EMPTY_MODULE)) {
            return true;
        }
        return false;
    }

    public static boolean isLegacyModuleId(String moduleId) {
        // TextUtils.isEmpty rejects both null and EMPTY_MODULE, so EMPTY_MODULE is never treated
        // as legacy.
        if (TextUtils.isEmpty(moduleId)) return false;

        if (moduleId.equals(MODULE_1002) || moduleId.equals(MODULE_1004)) {
            return true;
        }
        return false;
    }

    /**
     * Ids in neither group give null. For example, 1001 gives null here even though createDevice
     * still handles it with SmartLockBleConnection.
     */
    public static String toLockType(@NonNull String moduleId) {
        if (isNewModuleId(moduleId)) {
            return EMPTY_LOCK_TYPE;
        } else if (isLegacyModuleId(moduleId)) {
            return LOCK_TYPE_FUKI;
        }

        return null;
    }
}
