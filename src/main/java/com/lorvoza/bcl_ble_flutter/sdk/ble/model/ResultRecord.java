/*
 * A BaseRecord that adds the reply's result code as text.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.model;

import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

/**
 * A smart-lock reply with its result code as text ("0" success, "1".."9" errors).
 */
public class ResultRecord extends BaseRecord {
    private String resultCode;

    public String getResultCode() {
        return resultCode;
    }

    /**
     * Overloads BaseRecord.setCode(int) with a String parameter; it fills resultCode and leaves
     * the inherited int code untouched.
     */
    public void setCode(String resultCode) {
        this.resultCode = resultCode;
    }
}
