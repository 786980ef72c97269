/*
 * Holds the lock parameters Flutter sends in an argument map and matches them against scanned
 * devices or other infos. fromMap is the normal way in: it maps the numeric device type to a code
 * string, and fills operation and command only when those keys are present.
 */
package com.lorvoza.bcl_ble_flutter;

import android.bluetooth.BluetoothDevice;

import androidx.annotation.Nullable;

import java.util.Map;

public class BleDeviceInfo {
    public String peripheralName;
    public String deviceType;
    public String mac;
    public String masterId;
    public String password;
    /**
     * Stays 0 when the map has no "operation" key, which the channel handlers treat as no action.
     */
    public int operation;
    public Integer command;
    public Integer extraValue;


    public BleDeviceInfo(String peripheralName, String deviceType, String mac, String masterId,String password) {
        this.peripheralName = peripheralName;
        this.deviceType = deviceType;
        this.mac = mac;
        this.masterId = masterId;
        this.password = password;
    }

    public static BleDeviceInfo fromMap(Map<Object, Object> map) {
        String peripheralName = (String) map.get("peripheralName");
        // Maps 1 to "1004" and 2 to "1005"; any other number becomes "-1".
        Integer deviceTypeInt = (Integer) map.get("deviceType");
        String deviceType = BleDeviceInfo.toDeviceCode(deviceTypeInt);
        String mac = (String) map.get("mac");
        String masterId = (String) map.get("masterId");
        String password = (String) map.get("pwd");
        BleDeviceInfo info = new BleDeviceInfo(peripheralName, deviceType, mac,masterId,password);
        if (map.get("operation") != null) {
            info.setOperation((Integer) map.get("operation"));
        }
        if (map.get("command") != null) {
            info.command = (Integer) map.get("command");
        }
        return info;
    }

    private static String toDeviceCode(int deviceType) {
        switch (deviceType) {
            case 1:
                return "1004";
            case 2:
                return "1005";
        }
        return "-1";
    }


    /**
     * Reverse of toDeviceCode for known codes; "-1" and any other string give 0, not the number
     * that produced it.
     */
    public static int parseDeviceType(String value) {
        switch (value) {
            case "1004":
                return 1;
            case "1005":
                return 2;
        }
        return 0;
    }

    /**
     * Two infos are equal when type, mac, master id and password match ignoring case; name,
     * operation and command do not count.
     */
    @Override
    public boolean equals(@Nullable Object o) {
        if (o instanceof BleDeviceInfo) {
            BleDeviceInfo info = (BleDeviceInfo) o;
            return this.deviceType.equalsIgnoreCase(info.deviceType)
                    && this.mac.equalsIgnoreCase(info.mac)
                    && this.masterId.equalsIgnoreCase(info.masterId)
                    && this.password.equalsIgnoreCase(info.password);
        }
        return false;
    }

    public boolean matchesDevice(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        if (device.getAddress() != null) {
            // Colons are stripped, so mac must be stored without them: address AA:BB:CC:DD:EE:FF
            // matches "aabbccddeeff".
            String address = device.getAddress().replace(":", "");
            return address.equalsIgnoreCase(this.mac);
        }
        return false;
    }

    public boolean matches(String tMac, String tPwd) {
        return this.mac.equalsIgnoreCase(tMac)
                && this.password.equalsIgnoreCase(tPwd);
    }

    private void setOperation(int operation) {
        this.operation = operation;
    }
}
