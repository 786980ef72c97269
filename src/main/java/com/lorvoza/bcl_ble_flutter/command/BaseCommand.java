/*
 * Builds protocol frames for a lock and hands them to the bound BleConnection. A subclass starts a
 * body with newCommand, appends its fields, and sendFrame packs the body with header, checksum,
 * reserved byte, length and footer, then enqueues a BleRequest that waits for no reply.
 * setConnection must come before any send or close, since enqueue and close use the connection
 * field directly. The empty senders and report hooks give every family the same surface; calls a
 * family does not support do nothing.
 */
package com.lorvoza.bcl_ble_flutter.command;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;
import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;
import com.lorvoza.bcl_ble_flutter.device.fuki.UpgradeHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The commands of one link. Each family overrides only its own senders; every other sender
 * does nothing. The frame defaults (FEFE, one reserved byte, no footer) are the smart lock's.
 */
public abstract class BaseCommand
{
    /**
     * The default frame start; a subclass may replace header, reserved and footer before any frame
     * is packed.
     */
    protected byte[] header = ByteUtils.hexToBytes(false, "FEFE");

    /**
     * One zero byte placed between the checksum and the length.
     */
    protected byte[] reserved = new byte[1];

    /**
     * Empty by default, so packBody appends nothing after the body.
     */
    protected byte[] footer = new byte[0];

    protected BleConnection connection;

    public void setConnection(BleConnection connection)
    {
        this.connection = connection;
    }

    /**
     * A body whose first item is the command code, low byte first ("0A01" gives 01 0A).
     */
    protected List<byte[]> newCommand(String code)
    {
        List<byte[]> body = new ArrayList<>();
        body.add(ByteUtils.hexToBytes(false, code));
        return body;
    }

    /**
     * header | checksum(2) | reserved | length(2) | body | footer. The length counts body and
     * footer, and the checksum covers length, body and footer; both low byte first.
     */
    protected byte[] packBody(List<byte[]> body)
    {
        // Flattens the body items in order, then appends the footer; with the default footer the
        // content is just the body.
        byte[] content = ByteUtils.concat(ByteUtils.concat(body), footer);
        // Example: a 3-byte body with no footer gives a length of 3, encoded as 03 00.
        byte[] length = ByteUtils.intToTwoBytes(false, content.length);
        // The length bytes are summed as well: body 01 0A with no footer gives length 02 00 and a
        // sum of 2 + 1 + 10 = 13; the short cast keeps the low 16 bits of larger sums.
        byte[] checksum = ByteUtils.shortToBytes(true, (short) ChecksumUtils.checksum(ByteUtils.concat(length, content)));
        // This is the wire order; the checksum sits before reserved and length even though it
        // covers the length.
        return ByteUtils.concat(header, checksum, reserved, length, content);
    }

    /**
     * Sends a packed body tagged with its request name; no reply ends its cycle.
     */
    protected void sendFrame(List<byte[]> body)
    {
        BleRequest request = new BleRequest();
        request.data = packBody(body);
        // The tag comes from REQUEST_NAMES, looked up with the hex of the first body item, which
        // is the command code.
        request.tag = CommandCodes.REQUEST_NAMES.get(ByteUtils.toHex(false, body.get(0)));
        // The link then ends this request's cycle as soon as its last chunk is confirmed written.
        request.expectResponse = false;
        enqueue(request);
    }

    protected void enqueue(BleRequest request)
    {
        // Requires setConnection first; connection is used without a null check.
        connection.send(request);
    }

    public void close()
    {
        connection.disconnect();
    }

    /**
     * Default no-op: a family that does not support the command inherits it, and the call is
     * ignored.
     */
    public void sendCommand(String name) {}

    public void login(String id, String name, String tag) {}

    public void switchLock(int model, String tag) {}

    public void sendEncryptedBytes(byte[] bytes, String tag) {}

    // fuki family
    public void sendUserId(String id, String tag) {}

    public void sendUserName(String id, String tag) {}

    public void sendLockQuery(String tag) {}

    public void sendShutdown(String tag) {}

    public void sendPassword(String password, String tag) {}

    public void sendReboot(String tag) {}

    public void sendReset(String tag) {}

    public void sendHandshake(String tag) {}

    public void sendNameLegacy(String name, String tag) {}

    public void sendPin(String pin, String tag) {}

    public void sendSetup(String userId, long start, long end, int model, int status, int slot, String name, String tag) {}

    public void sendValue(String property, int value, String tag) {}

    public void sendConfig(int startTime, int autoLock, int alarm, int lockDirection, int antiPassword, int acoustic, int silentMode, int rockVoice, int leaveSetting, int mobileModel, String tag) {}

    public void sendUpgradeHeader(byte[] data, String type, String version, int desModel, String tag) {}

    public UpgradeHolder buildUpgradePackets(int sliceSize, byte[] data, int desModel, String tag)
    {
        // Families without upgrade support return null here.
        return null;
    }

    public void sendInitialTime(long initialTime, String tag) {}

    public void sendQuery(String tag) {}

    // new family: lock reports
    public void onKeyReport(String blePass, String transPass, String adminPass) {}

    /**
     * Report hooks take fields that are already parsed; the base ignores all of them.
     */
    public void onEventReport(int eventCode, String msg) {}

    public void onStateReport(String state) {}

    public void onPairingReport(String state, String msg) {}

    public void onTimeReport(String time) {}

    public void onUidReport(String uid) {}

    public void onAuthReport(String result, String rand) {}

    public void onVersionReport(String version, String msg) {}

    public void onNoticeReport(String key, String msg) {}

    public void onWarningReport(String msg) {}

    public void onPasswordReport(String passCode, int visiblePart, String hash) {}

    public void onDataReport(String data) {}

    public void onRecordReport(String floor, long upTime, long currTime, int hours, int index, int mid, String uid, String nickname) {}

    public void onCountersReport(int sw1, int sw2, int adminCard, int normalCard, int psMax, int psUsed, int psLeft, int floors, int emptyRecords, int records, String multiState) {}

    // smart-lock family
    public void sendPayload(byte[] data, String mac) {}

    /**
     * Smart-lock senders take the target mac instead of a reply tag.
     */
    public void sendName(String name, String mac) {}

    public void sendMode(int mode, String mac) {}

    public void sendKey(String key, String mac) {}

    public void sendTag(String tag, String mac) {}

    public void sendHex(String hex, String mac) {}

    /**
     * Overloads the fuki sendConfig by parameter list; this four-argument form belongs to the
     * smart-lock family.
     */
    public void sendConfig(int key, int frequency, String name, String mac) {}

    public void sendOption(int option, int value, int function, String mac) {}

    public void sendCategory(int category, String value, String mac) {}

    public void sendStatus(int status, String mac) {}
}
