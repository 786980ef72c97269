/*
 * A ResultRecord with an integer step; an unset step reads as 0, the same value as done.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.model;

/**
 * A smart-lock configuration reply with its step: 0 done, 1 in progress, -1 unknown.
 */
public class ProgressRecord extends ResultRecord {
    private int step;

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }
}
