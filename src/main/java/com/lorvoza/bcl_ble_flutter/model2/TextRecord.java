package com.lorvoza.bcl_ble_flutter.model2;

/**
 * A device reply whose value is carried as a single piece of text.
 */
public class TextRecord extends DeviceRecord {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
