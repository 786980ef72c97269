/*
 * Base of every parsed reply: a parser fills the fields through setters and subscribers read them
 * back. The getters return the stored references as they are, so payload is the same array the
 * parser set.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * A parsed lock reply: whether it succeeded, its result code and status, and the whole frame.
 */
public class BaseRecord {
    private boolean enabled;
    private int code;
    private String status;
    private byte[] payload;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
