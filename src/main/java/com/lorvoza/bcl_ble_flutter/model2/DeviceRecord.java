/*
 * Adds the identity of the lock a reply came from, its advertised name, address and serial, to
 * every device reply type that extends it.
 */
package com.lorvoza.bcl_ble_flutter.model2;

public class DeviceRecord extends BaseRecord {
    private String deviceName;
    private String address;
    private String serial;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
