/*
 * Integer codes for the Bluetooth layer, grouped by range: errors from 2000, events 1010 to 1060
 * in steps of ten, commands 1070 to 1130, error, warning and info events at 1100 to 1102 between
 * the commands, and states 0 to 2. STATE_SCANNING holds the same value as STATE_ONE, so a compared
 * state number cannot tell them apart.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble;

public class BleCodes {
    public static final int ERROR_SCAN_START = 2000;
    public static final int ERROR_SCAN_FAILED = 2001;
    public static final int ERROR_CONNECT_FAILED = 2006;
    public static final int EVENT_CONNECTED = 1010;
    public static final int EVENT_DISCONNECTED = 1020;
    public static final int EVENT_READY = 1030;
    public static final int EVENT_TIMEOUT = 1040;
    public static final int EVENT_CANCEL = 1050;
    public static final int EVENT_MESSAGE = 1060;
    public static final int COMMAND_CONNECT = 1070;
    public static final int COMMAND_DISCONNECT = 1080;
    public static final int COMMAND_SEND = 1090;
    public static final int COMMAND_SCAN = 1110;
    public static final int COMMAND_STOP = 1120;
    public static final int COMMAND_RESET = 1130;
    public static final int STATE_ZERO = 0;
    public static final int STATE_ONE = 1;
    public static final int STATE_TWO = 2;
    public static final int STATE_SCANNING = 1;
    public static final int EVENT_ERROR = 1100;
    public static final int EVENT_WARNING = 1101;
    public static final int EVENT_INFO = 1102;
}
