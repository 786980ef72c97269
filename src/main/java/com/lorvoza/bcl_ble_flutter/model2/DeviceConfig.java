/*
 * Carries the parsed lock configuration as a DeviceRecord with a time value and nine single-byte
 * settings, each stored as the parser passes it.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * Lock configuration (0x60B0): lock time in seconds and the nine settings bytes that follow it.
 */
public class DeviceConfig extends DeviceRecord {
    /**
     * Lock time in seconds as the parser sets it; no unit conversion happens here.
     */
    private long timestamp;
    /**
     * Each holds the raw signed byte, so a reply value above 127 reads back negative; mask with
     * 0xff to get 0..255.
     */
    private byte batteryLevel, volume, brightness, mode, speed, power, limit, threshold, level;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setBatteryLevel(byte batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public void setVolume(byte volume) {
        this.volume = volume;
    }

    /**
     * Returns the raw signed byte; 0xC8 on the wire comes back as -56.
     */
    public byte getVolume() {
        return volume;
    }

    public void setBrightness(byte brightness) {
        this.brightness = brightness;
    }

    public void setMode(byte mode) {
        this.mode = mode;
    }

    public void setSpeed(byte speed) {
        this.speed = speed;
    }

    public void setPower(byte power) {
        this.power = power;
    }

    public void setLimit(byte limit) {
        this.limit = limit;
    }

    public void setThreshold(byte threshold) {
        this.threshold = threshold;
    }

    public void setLevel(byte level) {
        this.level = level;
    }
}
