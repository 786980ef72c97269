/*
 * Value object describing a BLE event, converted to a map for Flutter with only the fields that
 * are set.
 */
package com.lorvoza.bcl_ble_flutter;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class BleMessage {
    public final static int STATE_IDLE = 0;
    public final static int STATE_ACTIVE = 1;
    public final static int STATE_PENDING = 2;
    public final static int STATE_DONE = 3;
    public final static int STATE_VALUE = 4;

    public int resultValue;
    /**
     * One of the STATE_ constants; only STATE_VALUE makes toMap include resultValue.
     */
    public int what;

    public Integer deviceType;
    public Integer connectStatus;
    public Integer openCloseStatus;
    public String text;
    public String peripheralName;
    public String mac;
    public Integer command;
    public boolean active;

    public BleMessage(int type) {
        this.what = type;
        this.active = true;
    }

    public BleMessage(int type, boolean active) {
        this.what = type;
        this.active = active;
    }

    public String getText() {
        return text;
    }

    /**
     * Null or empty strings and null numbers are left out rather than sent as null.
     */
    public Map<String, Object> toMap() {
        Map<String, Object> dataMap = new HashMap<>();
        if (!TextUtils.isEmpty(mac)) {
            // Colons are dropped, so "AA:BB:CC:DD:EE:FF" is sent as "AABBCCDDEEFF", the form
            // BleDeviceInfo.matchesDevice compares against.
            dataMap.put("mac", mac.replaceAll(":", ""));
        }
        if (!TextUtils.isEmpty(peripheralName)) {
            dataMap.put("peripheralName", peripheralName);
        }
        if (deviceType != null) {
            dataMap.put("deviceType", deviceType);
        }
        if (connectStatus != null) {
            dataMap.put("connectStatus", connectStatus);
        }
        if (openCloseStatus != null) {
            dataMap.put("openCloseStatus", openCloseStatus);
        }

        if (command != null) {
            dataMap.put("command", command);
        }

        if (what == BleMessage.STATE_VALUE) {
            dataMap.put("resultValue", resultValue);
        }
        return dataMap;
    }

    /**
     * True when command equals action, or when action is 2 or 3 and command is 4; a null command
     * never matches. Example: action 3 with command 4 gives true, and action 5 with command 4
     * gives false.
     */
    public boolean matchesCommand(int action) {
        if (command == null) {
            return false;
        }

        if (action == command) {
            return true;
        }

        if (action == 2 || action == 3) {
            return command == 4;
        }

        return false;
    }
}
