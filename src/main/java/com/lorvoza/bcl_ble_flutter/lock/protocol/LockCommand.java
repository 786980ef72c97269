/*
 * Turns lock operations into framed, byte-transformed BLE commands and queues them through the
 * inherited enqueue. Each command method rejects empty string arguments, fits them into fixed
 * 6-byte fields, puts a CommandTable code first, and passes the pieces to buildEncryptedPacket.
 * That method adds the header set in the constructor, a length byte and a CRC, then runs
 * ByteUtil.appendChecksum and ByteUtil.decryptBytes. enqueueCommand wraps the result in a
 * BleRequest whose tag is a CommandTable function name. The report callbacks required by
 * BaseCommand do nothing here.
 */
package com.lorvoza.bcl_ble_flutter.lock.protocol;

import android.text.TextUtils;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.command.BaseCommand;
import com.lorvoza.bcl_ble_flutter.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class LockCommand extends BaseCommand {

    private static final String LOG_TAG = "MKLockCommand";

    private byte[] payload;

    byte statusFlag = 0;

    public LockCommand() {
        // buildEncryptedPacket puts this header first in every frame, so it must be set before any
        // command is sent.
        this.header = ByteUtils.hexToBytes(false, "AA");
    }

    // Frame: header, length, payload, CRC; then a sum byte is appended and the frame is obfuscated.
    private byte[] buildEncryptedPacket(List<byte[]> datas) {
        byte[] payload = ByteUtils.concat(datas);
        // The length value is 3 plus the payload size; an open-lock payload (1 code byte and 6
        // password bytes) gives 10.
        byte[] len = ByteUtils.shortToSingleByte(
                false, (short) (3 + payload.length));
        List<byte[]> lenAndPayload = new ArrayList<>();
        lenAndPayload.add(len);
        lenAndPayload.add(payload);
        // The CRC covers only the length and the payload, not the header.
        byte[] checksum = ByteUtils.shortToSingleByte(true, (short) ChecksumUtils.calculateCrc(
                ByteUtils.concat(lenAndPayload)
        ));
        List<byte[]> allDatas = new ArrayList<>();
        Logger.log("crc:" + HexUtils.toHexString(checksum, checksum.length));
        allDatas.add(this.header);
        allDatas.add(len);
        allDatas.add(payload);
        allDatas.add(checksum);
        byte[] datas4Send = ByteUtils.concat(allDatas);

        Logger.log(LOG_TAG, datas4Send.length + "位 未加密原始指令");
        // appendChecksum overwrites the frame's final byte with the low 8 bits of the sum of all
        // earlier bytes. decryptBytes then changes every byte, header included, so 0xAA goes out
        // as 0xDE.
        return ByteUtil.decryptBytes(ByteUtil.appendChecksum(datas4Send), ByteUtil.ENCRYPTION_OFFSET, ByteUtil.ENCRYPTION_KEY);
    }

    @Override
    public void sendEncryptedBytes(byte[] bytes, String func) {
        // Only exactly 16 bytes are accepted; anything else is logged and dropped without
        // queueing.
        if (bytes == null || bytes.length != 16) {
            Logger.log(LOG_TAG, "error bytes len  ");
            return;
        }
        List<byte[]> lenAndPayload = newCommand("6011");
        lenAndPayload.add(bytes);
        // Unlike the other commands this is queued with expectResponse false; its tag is func
        // unless func is a hex key in COMMAND_NAMES.
        enqueueCommand(buildEncryptedPacket(lenAndPayload), func, false);
    }

    @Override
    public void onKeyReport(String blePass, String transPass, String adminPass) {

    }

    @Override
    @Deprecated
    public void onEventReport(int eventCode, String msg) {

    }


    @Override
    public void onStateReport(String state) {

    }

    @Override
    @Deprecated
    public void onPairingReport(String state, String msg) {
    }

    @Override
    public void onTimeReport(String time) {
    }

    @Override
    public void onUidReport(String uid) {
    }

    @Override
    public void onAuthReport(String result, String rand) {
    }

    @Override
    public void onVersionReport(String version, String msg) {
    }

    @Override
    public void onNoticeReport(String key, String msg) {
    }

    @Override
    public void onWarningReport(String msg) {
    }

    @Override
    public void onPasswordReport(String passCode, int visiblePart, String hash) {
    }

    @Override
    public void onDataReport(String data) {
    }

    @Override
    public void onRecordReport(String floor, long upTime, long currTime, int hours, int index,
                               int mid, String uid, String nickname) {
    }

    public void onCustomReport(String service, String value) {
    }

    @Override
    public void onCountersReport(int sw1, int sw2, int adminCard, int normalCard, int psMax, int psUsed, int psLeft, int floors, int emptyRecords, int records, String multiState) {
    }


    public void controlLock(int act, String pass) {
        if (TextUtils.isEmpty(pass)) {
            return;
        }
        // The password is cut or zero-padded to 6 bytes in the default charset; "1234" becomes
        // '1','2','3','4',0,0.
        byte[] passBytes = new byte[6];
        byte[] passValueBytes = pass.getBytes();
        System.arraycopy(passValueBytes, 0, passBytes, 0, Math.min(passValueBytes.length, passBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        String func;
        // ACTION_CLOSE sends the close code; 1 and 2 send the open code; any other act gives a
        // 6-byte payload with no code, still tagged OPEN_LOCK.
        if (act == CommandTable.ACTION_CLOSE) {
            payloadItems.add(CommandTable.CommandPayloads.closeLockBytes());
            func = CommandTable.CommandName.CLOSE_LOCK;
        } else {
            if (act == CommandTable.ACTION_OPEN_FIRST || act == CommandTable.ACTION_OPEN_SECOND) {
                payloadItems.add(CommandTable.CommandPayloads.openLockBytes());
            }
            func = CommandTable.CommandName.OPEN_LOCK;
        }
        payloadItems.add(passBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, func, true);
    }


    public void requestRandomPassword() {
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.randomPassBytes());
        // Four zero bytes follow the code, giving a 5-byte payload and a length value of 8.
        payloadItems.add(new byte[]{0, 0, 0, 0});
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.RANDOM_PASS, true);
    }


    public void ringBell(String pass) {
        if (TextUtils.isEmpty(pass)) {
            return;
        }
        // Same 6-byte fit as controlLock, so passwords longer than 6 bytes are cut off.
        byte[] passBytes = new byte[6];
        byte[] passValueBytes = pass.getBytes();
        System.arraycopy(passValueBytes, 0, passBytes, 0, Math.min(passValueBytes.length, passBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.bellBytes());
        payloadItems.add(passBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.BELL,
                true);
    }


    public void addPassword(String pass, String onceCode) {
        if (TextUtils.isEmpty(pass) || TextUtils.isEmpty(onceCode)) {
            return;
        }
        byte[] passBytes = new byte[6];
        byte[] passValueBytes = pass.getBytes();
        System.arraycopy(passValueBytes, 0, passBytes, 0, Math.min(passValueBytes.length, passBytes.length));
        // The one-time code gets its own 6-byte field, so the payload is 13 bytes: code, password,
        // one-time code.
        byte[] onceCodeBytes = new byte[6];
        byte[] onceCodeValueBytes = onceCode.getBytes();
        System.arraycopy(onceCodeValueBytes, 0, onceCodeBytes, 0, Math.min(onceCodeValueBytes.length, onceCodeBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.addPassBytes());
        payloadItems.add(passBytes);
        payloadItems.add(onceCodeBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.ADD_PASS,
                true);
    }


    public void deletePassword(String index, int func) {
        if (TextUtils.isEmpty(index)) {
            return;
        }
        byte[] indexBytes = new byte[6];
        byte[] indexValueBytes = index.getBytes();
        // The copy length is not limited here, so an index longer than 6 bytes throws
        // IndexOutOfBoundsException.
        System.arraycopy(indexValueBytes, 0, indexBytes, 0, indexValueBytes.length);
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.delPassBytes());
        payloadItems.add(indexBytes);
        // This int becomes a payload byte through ByteUtils.intToSingleByte; the request tag is
        // still DEL_PASS.
        payloadItems.add(ByteUtils.intToSingleByte(false, func));
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.DEL_PASS,
                true);
    }


    public void requestRtds(String otp) {
        if (TextUtils.isEmpty(otp)) {
            return;
        }
        // The one-time password is fitted into 6 bytes the same way as a password.
        byte[] otpBytes = new byte[6];
        byte[] otpValueBytes = otp.getBytes();
        System.arraycopy(otpValueBytes, 0, otpBytes, 0, Math.min(otpValueBytes.length, otpBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.rtdsBytes());
        payloadItems.add(otpBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.RTDS, true);
    }


    public void setSettings(int bititems) {
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.settingsBytes());
        payloadItems.add(new byte[]{0, 0});
        byte[] settings = ByteUtil.intToBytesBE(bititems);
        // Only the low 16 bits of bititems are sent: 0x00012345 gives settings 00 01 23 45 and
        // sends 00 00 23 45 after 00 00.
        payloadItems.add(new byte[]{0, 0, settings[2], settings[3]});
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, CommandTable.CommandName.SETTINGS,
                true);
    }


    public void setLockDirection(int mask) {
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(CommandTable.CommandPayloads.lockDirectionBytes());
        // Any mask other than 0, including negatives, selects the 01 00 00 block.
        payloadItems.add(mask == 0 ?
                CommandTable.CommandPayloads.lockDirectionZeroBytes() :
                CommandTable.CommandPayloads.lockDirectionOneBytes());
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(
                datas4Send,
                CommandTable.CommandName.LOCK_DIRECTION, true
        );
    }


    public void sendTaggedCommand(String externalTag, String mac) {
        if (TextUtils.isEmpty(mac)) {
            return;
        }
        byte[] macBytes = new byte[6];
        byte[] macValueBytes = mac.getBytes();
        System.arraycopy(macValueBytes, 0, macBytes, 0, Math.min(macValueBytes.length, macBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        // externalTag is both parsed as hex for the leading bytes and used as the tag, so a known
        // code such as "01" is tagged as sendOpenLock.
        payloadItems.add(ByteUtils.hexToBytes(true, externalTag));
        payloadItems.add(macBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        enqueueCommand(datas4Send, externalTag, true);
    }


    public void addPasswordWithUid(String uidHex, String pass) {
        if (TextUtils.isEmpty(pass)) {
            return;
        }
        // uidHex is not checked for emptiness before it is parsed into a single byte.
        byte uid = ByteUtils.hexToByte(uidHex);
        Logger.log("准备添加密码指令" + " uid:" + uid);
        byte[] passBytes = new byte[6];
        byte[] passValueBytes = pass.getBytes();
        System.arraycopy(passValueBytes, 0, passBytes, 0, Math.min(passValueBytes.length, passBytes.length));
        List<byte[]> payloadItems = new ArrayList<>();
        payloadItems.add(new byte[]{
                ByteUtils.hexToByte(CommandTable.CommandPayloads.CODE_TRANS_PASS)
        });
        // A fixed 0x10 byte comes before the uid, so the payload is A1, 10, uid and 6 password
        // bytes.
        payloadItems.add(new byte[]{0x10, uid});
        payloadItems.add(passBytes);
        byte[] datas4Send = buildEncryptedPacket(payloadItems);
        // The tag "A1" is a COMMAND_NAMES key, so the request is tagged sendTransPass.
        enqueueCommand(datas4Send, CommandTable.CommandPayloads.CODE_TRANS_PASS,
                true);
    }

    private void enqueueCommand(byte[] datas, String externalTag, boolean expectResponse) {
        BleRequest req = new BleRequest();
        req.data = datas;
        // Only hex code tags are found here; function-name tags miss and are kept as they are.
        String funName = CommandTable.COMMAND_NAMES.get(externalTag);

        Logger.log("addToQueue--》externalTag:" + externalTag + "--->" + externalTag + "--func--" + funName);
        // TextUtils.isEmpty also covers the null that get returns for an unknown tag.
        req.tag = TextUtils.isEmpty(funName) ? externalTag : funName;
        req.expectResponse = expectResponse;
        enqueue(req);
    }

    /**
     * Declared without a body, so custom commands queue nothing.
     */
    public void sendCustomCommand(String service, String value) {
    }
}
