/*
 * Two integers from an upgrade reply, stored exactly as the parser sets them, with no range
 * checks; both read 0 until set.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * Upgrade replies: min level is the lock's maximum packet length, max level a packet index.
 */
public class LevelRecord extends DeviceRecord {
    private int minLevel;
    private int maxLevel;

    public int getMinLevel() {
        return minLevel;
    }

    public void setMinLevel(int minLevel) {
        this.minLevel = minLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public void setMaxLevel(int maxLevel) {
        this.maxLevel = maxLevel;
    }
}
