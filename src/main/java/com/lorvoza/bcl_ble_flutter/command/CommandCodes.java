/*
 * Holds the protocol's constants: three integer message types, two lookup maps from four-character
 * hex codes to command name strings, and nested groups of index, command name, response code and
 * status strings. The static initializer fills the maps once, when the class is first loaded, so
 * any read sees every entry. A lookup goes from a code to a CommandNames value. Many codes share
 * one name, so a name cannot be mapped back to a single code. Keys use uppercase hex letters, so a
 * lowercase string such as "60c1" finds nothing.
 */
package com.lorvoza.bcl_ble_flutter.command;

import java.util.HashMap;
import java.util.Map;

public class CommandCodes {

    /**
     * Plain int tags for command, response and notify messages, kept apart from the hex code maps
     * below.
     */
    public static final int TYPE_COMMAND  = 1;

    public static final int TYPE_RESPONSE = 2;

    public static final int TYPE_NOTIFY   = 3;

    /**
     * Request code to command name; codes are strings, so a code must be written as four hex
     * characters with leading zeros, e.g. "0001" rather than "1", to be found.
     */
    public static final Map<String, String> REQUEST_NAMES  = new HashMap<>();

    /**
     * Response code to command name; a get on a code not listed, such as "6013", returns null, so
     * a missing name has to be handled.
     */
    public static final Map<String, String> RESPONSE_NAMES = new HashMap<>();

    static {

        // Each put overwrites any earlier value for the same key; every key here appears once, so
        // the order of the puts does not change the result.
        REQUEST_NAMES.put("0000", CommandNames.CONNECT);
        
        // Most commands get two response codes that differ only in the last digit, and both
        // resolve to the same name.
        RESPONSE_NAMES.put("6010", CommandNames.CONNECT);
        RESPONSE_NAMES.put("6011", CommandNames.CONNECT);

        REQUEST_NAMES.put("0001", CommandNames.LOGIN_BLE);

        RESPONSE_NAMES.put("6021", CommandNames.LOGIN_BLE);
        RESPONSE_NAMES.put("6020", CommandNames.LOGIN_BLE);

        // Three request codes, 0100 to 0102, all resolve to SUPPORTED_PROTOCOL, and no response
        // key maps to that name.
        REQUEST_NAMES.put("0100", CommandNames.SUPPORTED_PROTOCOL);

        REQUEST_NAMES.put("0101", CommandNames.SUPPORTED_PROTOCOL);

        REQUEST_NAMES.put("0102", CommandNames.SUPPORTED_PROTOCOL);

        REQUEST_NAMES.put("0200", CommandNames.ADD_PWD);
        
        RESPONSE_NAMES.put("6031", CommandNames.ADD_PWD);
        RESPONSE_NAMES.put("6030", CommandNames.ADD_PWD);

        REQUEST_NAMES.put("0300", CommandNames.DEL_USER);
        
        RESPONSE_NAMES.put("6041", CommandNames.DEL_USER);
        RESPONSE_NAMES.put("6040", CommandNames.DEL_USER);

        // Four request codes, 0301 to 0304, share DEL_UNLOCK_MODE; no response key maps to that
        // name.
        REQUEST_NAMES.put("0301", CommandNames.DEL_UNLOCK_MODE);

        REQUEST_NAMES.put("0302", CommandNames.DEL_UNLOCK_MODE);

        REQUEST_NAMES.put("0303", CommandNames.DEL_UNLOCK_MODE);

        REQUEST_NAMES.put("0304", CommandNames.DEL_UNLOCK_MODE);

        // The letter in "0F00" is uppercase, matching the uppercased output of
        // CommandHelper.toHexPair.
        REQUEST_NAMES.put("0F00", CommandNames.UNLOCK);
        
        RESPONSE_NAMES.put("60C1", CommandNames.UNLOCK);
        RESPONSE_NAMES.put("60C0", CommandNames.UNLOCK);

        // FINGERPRINT, NFC and KEY appear only as request names; RESPONSE_NAMES has no entry for
        // them.
        REQUEST_NAMES.put("0201", CommandNames.FINGERPRINT);

        REQUEST_NAMES.put("0202", CommandNames.NFC);

        REQUEST_NAMES.put("0203", CommandNames.KEY);

        // Five request codes, 0401 to 0405, share FUNCTION_CONFIG, which also has the response
        // entries 60A1 and 60A0.
        REQUEST_NAMES.put("0401", CommandNames.FUNCTION_CONFIG);

        REQUEST_NAMES.put("0402", CommandNames.FUNCTION_CONFIG);

        REQUEST_NAMES.put("0403", CommandNames.FUNCTION_CONFIG);

        REQUEST_NAMES.put("0404", CommandNames.FUNCTION_CONFIG);

        REQUEST_NAMES.put("0405", CommandNames.FUNCTION_CONFIG);
        
        RESPONSE_NAMES.put("60A1", CommandNames.FUNCTION_CONFIG);
        RESPONSE_NAMES.put("60A0", CommandNames.FUNCTION_CONFIG);

        // SIGNATURE has a request code but no response code.
        REQUEST_NAMES.put("0A00", CommandNames.SIGNATURE);

        // GET_LOCK_STATUS has this request code and also the response codes 6091 and 6090 further
        // down.
        REQUEST_NAMES.put("0A01", CommandNames.GET_LOCK_STATUS);

        // From here on, most names appear only in RESPONSE_NAMES and have no request code.
        RESPONSE_NAMES.put("6051", CommandNames.GET_USER_ID);
        RESPONSE_NAMES.put("6050", CommandNames.GET_USER_ID);

        RESPONSE_NAMES.put("6061", CommandNames.GET_USER_INFO);
        
        RESPONSE_NAMES.put("6060", CommandNames.GET_USER_INFO);

        // "0005" is the only response key that stands alone rather than in a pair, and the only
        // one not starting with 5 or 6.
        RESPONSE_NAMES.put("0005", CommandNames.USER_ENABLE);

        RESPONSE_NAMES.put("6071", CommandNames.LOCK_INFO);
        
        RESPONSE_NAMES.put("6070", CommandNames.LOCK_INFO);

        RESPONSE_NAMES.put("6081", CommandNames.LOG);
        
        RESPONSE_NAMES.put("6080", CommandNames.LOG);

        RESPONSE_NAMES.put("6091", CommandNames.GET_LOCK_STATUS);
      
        RESPONSE_NAMES.put("6090", CommandNames.GET_LOCK_STATUS);
        
        RESPONSE_NAMES.put("60B1", CommandNames.LOCK_CONFIG);
        
        RESPONSE_NAMES.put("60B0", CommandNames.LOCK_CONFIG);

        RESPONSE_NAMES.put("60E1", CommandNames.UPGRADE_LENGTH);
        RESPONSE_NAMES.put("60E0", CommandNames.UPGRADE_LENGTH);

        RESPONSE_NAMES.put("60F1", CommandNames.UPGRADE_CONTENT);
        RESPONSE_NAMES.put("60F0", CommandNames.UPGRADE_CONTENT);

        RESPONSE_NAMES.put("6001", CommandNames.INIT_TIME);
        RESPONSE_NAMES.put("6000", CommandNames.INIT_TIME);

        RESPONSE_NAMES.put("5001", CommandNames.UPDATE_SECURITY_KEY);
        RESPONSE_NAMES.put("5000", CommandNames.UPDATE_SECURITY_KEY);

        RESPONSE_NAMES.put("6007", CommandNames.CONNECT_ZIGBEE);
        RESPONSE_NAMES.put("6006", CommandNames.CONNECT_ZIGBEE);
    }

    /**
     * Index strings "0" to "10"; ALT_1 and ALT_2 hold the same values as INDEX_1 and INDEX_2, so
     * equals cannot tell them apart.
     */
    public static final class ProtocolIndex{

        public static final String INDEX_0 = "0";

        public static final String INDEX_1 = "1";

        public static final String INDEX_2 = "2";

        public static final String INDEX_3 = "3";

        public static final String INDEX_4 = "4";

        public static final String INDEX_5 = "5";

        public static final String INDEX_6 = "6";

        public static final String INDEX_7 = "7";

        public static final String INDEX_8 = "8";

        public static final String INDEX_9 = "9";

        public static final String INDEX_10 = "10";

        public static final String ALT_1 = "1";

        public static final String ALT_2 = "2";

    }

    /**
     * These strings are the values stored in the two maps; changing one changes what a map lookup
     * returns.
     */
    public static final class CommandNames {

        public static final String CONNECT            = "sendConnect";

        public static final String LOGIN_BLE          = "loginBle";

        public static final String SUPPORTED_PROTOCOL = "sendSupportedProtocol";

        public static final String ADD_PWD            = "sendAddPwd";

        public static final String FINGERPRINT        = "sendFingerprint";

        public static final String NFC                = "sendNFC";

        public static final String KEY                = "sendKey";

        public static final String DEL_USER           = "sendDelUser";

        public static final String DEL_UNLOCK_MODE    = "sendDelUnlockMode";

        public static final String FUNCTION_CONFIG              = "sendFunctionConfig";

        public static final String UNLOCK             = "sendUnlock";

        public static final String SIGNATURE          = "sendSignature";

        public static final String GET_USER_ID        = "getUserId";

        public static final String GET_USER_INFO      = "getUserInfo";

        public static final String USER_ENABLE        = "userEnable";

        public static final String LOCK_INFO          = "lockInfo";

        public static final String LOG                = "log";

        public static final String GET_LOCK_STATUS    = "sendGetLockStatus";

        public static final String LOCK_CONFIG        = "lockConfig";

        public static final String UPGRADE_LENGTH     = "upgradeLength";

        public static final String UPGRADE_CONTENT    = "upgradeContent";

        /**
         * The last three names use snake_case, unlike the camelCase ones above; the exact string
         * is what lookups return.
         */
        public static final String INIT_TIME             = "init_time";

        public static final String UPDATE_SECURITY_KEY   = "update_security_key";

        public static final String CONNECT_ZIGBEE        = "connect_zigbee";
    }

    /**
     * Named forms of the response codes; every value except the two CONNECT_RESP_3 and
     * CONNECT_RESP_4 codes is also a key of RESPONSE_NAMES.
     */
    public static class ResponseCodes {

        public static final String UNLOCK_RESP_2              = "60C0";

        public static final String UPGRADE_LEN_RESP_1         = "60E1";
        public static final String UPGRADE_LEN_RESP_2         = "60E0";

        public static final String UPGRADE_CONTENT_RESP_1         = "60F1";
        public static final String UPGRADE_CONTENT_RESP_2         = "60F0";


        public static final String INIT_TIME_RESP_1           = "6001";
        public static final String INIT_TIME_RESP_2           = "6000";

        public static final String UPDATE_KEY_RESP_1          = "5001";
        public static final String UPDATE_KEY_RESP_2          = "5000";

        public static final String ZIGBEE_RESP_1              = "6007";
        public static final String ZIGBEE_RESP_2              = "6006";

        public static final String CONNECT_RESP_1             = "6010";
        public static final String CONNECT_RESP_2             = "6011";

        /**
         * "6013" and "6012" are not keys of RESPONSE_NAMES, so a name lookup for them returns
         * null.
         */
        public static final String CONNECT_RESP_3 = "6013";
        public static final String CONNECT_RESP_4 = "6012";

        public static final String LOGIN_RESP_1               = "6021";
        public static final String LOGIN_RESP_2               = "6020";

        public static final String ADD_PWD_RESP_1             = "6031";
        public static final String ADD_PWD_RESP_2             = "6030";

        public static final String DEL_USER_RESP_1            = "6041";
        public static final String DEL_USER_RESP_2            = "6040";

        public static final String USER_ID_RESP_1             = "6051";
        public static final String USER_ID_RESP_2             = "6050";

        public static final String USER_INFO_RESP_1           = "6061";
        public static final String USER_INFO_RESP_2           = "6060";

        public static final String USER_ENABLE_RESP           = "0005";

        public static final String LOCK_INFO_RESP_1           = "6071";
        public static final String LOCK_INFO_RESP_2           = "6070";

        public static final String LOG_RESP_1                 = "6081";
        public static final String LOG_RESP_2                 = "6080";

        public static final String LOCK_STATUS_RESP_1         = "6091";
        public static final String LOCK_STATUS_RESP_2         = "6090";

        public static final String FUNC_CONFIG_RESP_1        = "60A1";
        public static final String FUNC_CONFIG_RESP_2        = "60A0";

        public static final String LOCK_CONFIG_RESP_1         = "60B1";
        public static final String LOCK_CONFIG_RESP_2         = "60B0";

        public static final String UNLOCK_RESP_1 = "60C1";
    }

    /**
     * Three lowercase result labels kept as strings; any comparison against them is
     * case-sensitive.
     */
    public static final class ResultStatus {

        public static final String SUCCESS   = "success";

        public static final String ERROR     = "error";

        public static final String UNDEFINED = "undefined";
    }

}
