/*
 * Builds outgoing lock commands. Each method starts a frame from newCommand with a four-digit hex
 * code, appends that command's fields as byte arrays in wire order, and hands the list to
 * sendFrame. When an int selects the code, sendMode and sendCategory send nothing for values
 * outside their cases, while sendOption falls back to a default code.
 */
package com.lorvoza.bcl_ble_flutter.smartlock.command;

import com.lorvoza.bcl_ble_flutter.binary.ByteUtils;
import com.lorvoza.bcl_ble_flutter.binary.HexUtils;
import com.lorvoza.bcl_ble_flutter.command.BaseCommand;

import java.util.List;

public class SmartLockCommand extends BaseCommand {
 	private static final String TAG = "SmartLockCommand";


	/**
	 * Expects data to be a whole frame of at least 13 bytes. Bytes 9 to 12 become the tag and
	 * every byte from 13 onward the content, since data.length - 7 - 6 equals data.length - 13.
	 * Example: a 20-byte frame yields a 4-byte tag and 7 content bytes. Shorter input makes the
	 * array size negative and throws.
	 */
	@Override
 	public void sendPayload(byte[] data, String mac) {
		int length = data.length - 7 - 6;
        byte[] value = new byte[length];
        System.arraycopy(data, 13, value, 0, value.length);
        byte[] tag = new byte[4];
        System.arraycopy(data, 9, tag, 0, tag.length);
        List<byte[]> bytes = newCommand("0000");
        bytes.add(tag); // 标签
        bytes.add(value); // 内容
        sendFrame(bytes);
	}

	@Override
 	public void sendName(String name, String mac) {
		// Uses the platform default charset. The single length byte is a plain cast, so a name
		// over 255 bytes wraps (300 bytes is sent as 44).
		byte[] valueBytes = name.getBytes();
        byte[] length = new byte[]{(byte) valueBytes.length};
        List<byte[]> sendValue = newCommand("0001");
        sendValue.add(length); // 长度
        sendValue.add(valueBytes); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendMode(int mode, String mac) {
		String protocolCode = "";
        switch (mode) {
            case 0:
                protocolCode = "0100";
                break;
            case 1:
                protocolCode = "0101";
                break;
            case 2:
                protocolCode = "0102";
                break;
            default:
                return;
        }
        List<byte[]> sendValue = newCommand(protocolCode);
        sendFrame(sendValue);
	}

	@Override
 	public void sendKey(String key, String mac) {
		// The key is parsed from hex, and its length goes out as one byte picked from the four
		// returned by ByteUtils.intToBytes.
		byte[] valueBytes = HexUtils.toBytes(key);
        byte[] length = new byte[]{ByteUtils.intToBytes(false,
                valueBytes.length)[3]};
        List<byte[]> sendValue = newCommand("0A00");
        sendValue.add(length); // 长度
        sendValue.add(valueBytes); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendTag(String tag, String mac) {
		// Same layout as sendName under code 0F00: one length byte that wraps above 255, then the
		// default-charset bytes.
		byte[] valueBytes = tag.getBytes();
        byte[] length = new byte[]{(byte) valueBytes.length};
        List<byte[]> sendValue = newCommand("0F00");
        sendValue.add(length); // 长度
        sendValue.add(valueBytes); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendHex(String hex, String mac) {
		byte[] valueBytes = ByteUtils.hexToBytes(false, hex);
        List<byte[]> sendValue = newCommand("0300");
        sendValue.add(valueBytes); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendQuery(String mac) {
		// Two zero bytes follow the code. SmartLockResponseHandler decodes the 0A01 reply with the
		// lock-state mapping, where code 1 still counts as success.
		List<byte[]> sendValue = newCommand("0A01");
        sendValue.add(new byte[]{0x00, 0x00});
        sendFrame(sendValue);
	}

	@Override
 	public void sendConfig(int key, int frequency, String name, String mac) {
		byte[] nameValueBytes = name.getBytes();
        // Java zero-fills the new array, so any key other than 1 is sent as 0x00, the same byte as
        // key 0.
        byte[] keyByte = new byte[1];

        switch (key) {
            case 0:
                keyByte = new byte[]{(byte) 0x00};
                break;
            case 1:
                keyByte = new byte[]{(byte) 0x01};
                break;
            default:
                break;
        }

        // Wire order is the key byte, two frequency bytes, the name length byte, then the name;
        // the name length wraps above 255 as in sendName.
        byte[] frequencyByte = ByteUtils.intToTwoBytes(false, frequency);
        byte[] nameLengthByte = new byte[]{(byte) nameValueBytes.length};
        List<byte[]> sendValue = newCommand("0200");
        sendValue.add(keyByte); // 密钥
        sendValue.add(frequencyByte); // 频率
        sendValue.add(nameLengthByte); // 名称长度
        sendValue.add(nameValueBytes); // 名称
        sendFrame(sendValue);
	}

	@Override
 	public void sendOption(int option, int value, int function, String mac) {
		// Option 0 and the initial value both select 0201; option 1 selects 0202, and every other
		// option selects 0203.
		String typeCode = "0201";
        switch (option) {
            case 0:
                typeCode = "0201";
                break;
            case 1:
                typeCode = "0202";
                break;
            default:
                typeCode = "0203";
                break;
        }

        // As in sendConfig, the zero-filled default means any function other than 1 is sent as
        // 0x00.
        byte[] functionByte = new byte[1];
        switch (function) {
            case 0:
                functionByte = new byte[]{(byte) 0x00};
                break;
            case 1:
                functionByte = new byte[]{(byte) 0x01};
                break;
            default:
                break;
        }

        byte[] valueByte = ByteUtils.intToTwoBytes(false, value);
        List<byte[]> sendValue = newCommand(typeCode);
        sendValue.add(functionByte); // 标识功能
        sendValue.add(valueByte); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendCategory(int category, String value, String mac) {
		// Categories 0 to 3 become codes 0301 to 0304, each followed by the value's hex bytes with
		// no length field.
		String type = "";
        switch (category) {
            case 0:
                type = "0301";
                break;
            case 1:
                type = "0302";
                break;
            case 2:
                type = "0303";
                break;
            case 3:
                type = "0304";
                break;
            default:
                return;
        }
		byte[] bytes = ByteUtils.hexToBytes(false, value);
        List<byte[]> sendValue = newCommand(type);
        sendValue.add(bytes); // 内容
        sendFrame(sendValue);
	}

	@Override
 	public void sendStatus(int status, String mac) {
		// Statuses 0 to 4 map to codes 0401 to 0405, and the frame carries no further fields.
		String statusStr = "";
        switch (status) {
            case 0:
                statusStr = "0401";
                break;
            case 1:
                statusStr = "0402";
                break;
            case 2:
                statusStr = "0403";
                break;
            case 3:
                statusStr = "0404";
                break;
            case 4:
                statusStr = "0405";
                break;
        }
        List<byte[]> sendValue = newCommand(statusStr);
        sendFrame(sendValue);
	}


}
