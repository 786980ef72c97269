/*
 * Decodes one reassembled, checksum-checked lock frame into a record and passes it to a
 * KeyedCallback. onResult builds a hex key with CommandHelper.toHexPair and looks up a function
 * name in CommandCodes.REQUEST_NAMES. It then picks a builder by that name, and the builder reads
 * fixed offsets from the frame. Every record also carries the full frame as its payload. Status
 * and code come from applyResultCode for ordinary replies and from applyLockStateCode for the 0A01
 * lock query.
 */
package com.lorvoza.bcl_ble_flutter.smartlock.command;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.command.CommandCodes;
import com.lorvoza.bcl_ble_flutter.command.CommandFrame;
import com.lorvoza.bcl_ble_flutter.command.CommandHelper;
import com.lorvoza.bcl_ble_flutter.device.ResultListener;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.model.ProgressRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.model.RandomDataRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.model.ResultRecord;

import java.util.Arrays;

public class SmartLockResponseHandler extends CommandFrame implements ResultListener {

    public SmartLockResponseHandler(byte[] data) {
        super(data);
    }

    // result code where 1 means "closed" instead of an error
    private void applyLockStateCode(@NonNull ResultRecord record, @NonNull byte code) {
        // Unlike applyResultCode, this maps every nonzero code other than 1 to code 2 with status
        // error.
        switch (code) {
            case 0:
                Logger.debug("结果码：成功");
                record.setStatus("success");
                record.setCode("0");
                break;
            case 1:
                Logger.debug("结果码：关闭");
                record.setStatus("success");
                record.setCode("1");
                break;
            default:
                Logger.debug("结果码：失败");
                record.setStatus("error");
                record.setCode("2");
                break;
        }
    }

    private BaseRecord buildConnectResult() {
        ResultRecord record = new ResultRecord();
        applyResultCode(record, data[data.length - 2]);
        return record;
    }

    private BaseRecord buildRandomDataResult() {
        byte[] randomData = new byte[4];
        // The four random bytes are read from offsets 9 to 12 through the frame reader.
        reader.setPosition(9);
        for (int i = 0; i < randomData.length; i++) {
            randomData[i] = reader.readByte();
        }
        Logger.debug("randomData:" + Arrays.toString(randomData));
        RandomDataRecord record = new RandomDataRecord();
        record.setRandomData(randomData);
        return record;
    }

    private BaseRecord buildLockResult() {
        ResultRecord record = new ResultRecord();
        // The lock state is the last byte of the frame.
        applyLockStateCode(record, data[data.length - 1]);
        return record;
    }

    private BaseRecord buildProtocolResult() {
        ResultRecord record = new ResultRecord();
        // Unlike the other replies, this result code sits at fixed offset 10 rather than near the
        // end.
        applyResultCode(record, data[10]);
        return record;
    }

    private BaseRecord buildFunctionConfigResult() {
        ProgressRecord record = new ProgressRecord();
        // The last byte is the step and the third-to-last byte is the result code. Example: a
        // frame ending 00 xx 01 gives step 1 (in progress) with status success.
        byte step = data[data.length - 1];
        switch (step) {
            case 0:
                Logger.debug("步骤：完成");
                record.setStep(0);
                break;
            case 1:
                Logger.debug("步骤：操作中");
                record.setStep(1);
                break;
            default:
                Logger.debug("步骤：未知，  为" + (int) step);
                record.setStep(-1);
                break;
        }
        applyResultCode(record, data[data.length - 3]);
        return record;
    }

    @Override
    public void onResult(KeyedCallback callback) {
        String hex = CommandHelper.toHexPair(data, 8, 7);
        String function = CommandCodes.REQUEST_NAMES.get(hex);
        Logger.debug("SmartLockResponseHandler command:" + hex + "------->function " + function);
        // An unknown command code or a null callback ends decoding silently, so no callback is
        // made.
        if (TextUtils.isEmpty(function) || callback == null) {
            Logger.debug("no such command function or callback defined " + " ~~~~~~~~~~~~~~~");
            return;
        }
        BaseRecord record;
        // 连接锁具
        if (function.equals("sendConnect")) {
            record = buildRandomDataResult();
            // 查看 锁支持何种协议
        } else if (function.equals("sendSupportedProtocol")) {
            record = buildProtocolResult();
        } else if (function.equals("sendFingerprint") || function.equals("sendNFC") || function.equals("sendKey")) {
            record = buildFunctionConfigResult();
        } else if (function.equals("sendFunctionConfig")) {
            record = buildFunctionConfigResult();
        } else if (hex.equals("0A01")) {
            record = buildLockResult();
        } else {
            // Any other named reply is read as a plain result, with the code in the second-to-last
            // byte.
            record = buildConnectResult();
        }
        // The whole frame travels as the payload, keeping fields that no builder decodes.
        record.setPayload(data);
        callback.onEntry(function, record);
    }

    // 0 is success; 1..9 are error codes, anything else is undefined
    private void applyResultCode(@NonNull ResultRecord record, @NonNull byte code) {
        // Bytes are signed, so 0x80 to 0xFF arrive as negative values and fall into the undefined
        // branch. That branch replaces the error status and leaves the code unset.
        if (code == 0) {
            Logger.debug("结果码：成功");
            record.setStatus("success");
            record.setCode("0");
            return;
        }
        Logger.debug("结果码：失败");
        record.setStatus("error");
        if (code >= 1 && code <= 9) {
            record.setCode(String.valueOf(code));
        } else {
            record.setStatus("undefined");
        }
    }

}
