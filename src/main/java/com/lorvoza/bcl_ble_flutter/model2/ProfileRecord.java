/*
 * Wraps one DeviceDetail holding the lock information parsed from a reply; the record only stores
 * and returns that reference. The detail is a plain holder filled field by field through its
 * setters, and it does no conversion or validation of its own.
 */
package com.lorvoza.bcl_ble_flutter.model2;

/**
 * Lock information (0x6070): the version, battery, user and remote counts of the lock.
 */
public class ProfileRecord extends DeviceRecord {
    private DeviceDetail detail;

    public DeviceDetail getDetail() {
        return detail;
    }

    public void setDetail(DeviceDetail detail) {
        this.detail = detail;
    }

    /**
     * Static nested, so a parser can build a detail on its own and attach it afterwards with
     * setDetail.
     */
    public static class DeviceDetail {
        /**
         * Versions are kept as text, exactly as the parser formats them; nothing here parses or
         * compares them.
         */
        private String frontHardwareVersion, frontSoftwareVersion, rearHardwareVersion, rearSoftwareVersion;
        /**
         * battery and lockModel are text as well, so their format is set entirely by the parser.
         */
        private String bleHardwareVersion, bleSoftwareVersion, battery, lockModel;
        /**
         * Three text fields describing one trailing data item: its type, its length and its
         * content.
         */
        private String dataType, dataLength, dataContent;
        /**
         * Counts are signed shorts, so a raw 16-bit count above 32767 reads back negative; widen
         * with & 0xffff to get 0..65535.
         */
        private short totalUsers, usedUsers, registeredRemotes, remoteCapacity;

        public void setFrontHardwareVersion(String v) {
            frontHardwareVersion = v;
        }

        public void setFrontSoftwareVersion(String v) {
            frontSoftwareVersion = v;
        }

        public void setRearHardwareVersion(String v) {
            rearHardwareVersion = v;
        }

        public void setRearSoftwareVersion(String v) {
            rearSoftwareVersion = v;
        }

        public void setBleHardwareVersion(String v) {
            bleHardwareVersion = v;
        }

        public void setBleSoftwareVersion(String v) {
            bleSoftwareVersion = v;
        }

        public void setBattery(String v) {
            battery = v;
        }

        public void setTotalUsers(short v) {
            totalUsers = v;
        }

        public void setUsedUsers(short v) {
            usedUsers = v;
        }

        public void setLockModel(String v) {
            lockModel = v;
        }

        public String getLockModel() {
            return lockModel;
        }

        public void setRegisteredRemotes(short v) {
            registeredRemotes = v;
        }

        public void setRemoteCapacity(short v) {
            remoteCapacity = v;
        }

        public void setDataType(String v) {
            dataType = v;
        }

        public void setDataLength(String v) {
            dataLength = v;
        }

        public void setDataContent(String v) {
            dataContent = v;
        }
    }
}
