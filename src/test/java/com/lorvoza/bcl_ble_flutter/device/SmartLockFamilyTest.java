/*
 * Drives the smart-lock command and reply paths through a LockLink fake for device type 1001. One
 * test calls each SmartLockCommand sender and compares every written byte with frames built by
 * frame. The other feeds reply frames in as notifications, some split or corrupt, and checks which
 * request each one answers and which record it yields.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static com.lorvoza.bcl_ble_flutter.device.LockLink.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.lorvoza.bcl_ble_flutter.sdk.ble.model.ProgressRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.model.RandomDataRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.model.ResultRecord;
import com.lorvoza.bcl_ble_flutter.smartlock.command.SmartLockCommand;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The smart-lock family (1001): SmartLockBleConnection, SmartLockCommand, SmartLockResponseHandler. */
@RunWith(RobolectricTestRunner.class)
public class SmartLockFamilyTest {

    /** FEFE sum(2) 00 len(2) code(2, low byte first) params; the sum covers len onwards. */
    static byte[] frame(String code, int... params) {
        // Nine header bytes plus the parameters, with f[4] and f[6] left zero. For example,
        // frame("0101") starts FE FE, then two sum bytes, then 00 02 00 01 01.
        byte[] f = new byte[9 + params.length];
        f[0] = f[1] = (byte) 0xFE;
        f[5] = (byte) (2 + params.length);
        // The code string is read as two hex bytes and stored low byte first, so "0A01" puts 0x01
        // in f[7] and 0x0A in f[8].
        f[7] = (byte) Integer.parseInt(code.substring(2), 16);
        f[8] = (byte) Integer.parseInt(code.substring(0, 2), 16);
        for (int i = 0; i < params.length; i++) f[9 + i] = (byte) params[i];
        // The sum is taken only once the length, code and parameters are in place, and it is
        // stored low byte first in f[2] and f[3].
        int sum = LockLink.sum(f, 5, f.length);
        f[2] = (byte) sum;
        f[3] = (byte) (sum >> 8);
        return f;
    }

    @Test
    public void everySenderWritesItsFrame() {
        LockLink lock = new LockLink("1001", true);
        SmartLockCommand cmd = (SmartLockCommand) lock.conn.getCommand();
        // Only the last six of these fifteen bytes, 9 to 14, appear in the expected 0000 frame.
        cmd.sendPayload(bytes(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14), "m");
        cmd.sendName("ab", "m");
        cmd.sendMode(1, "m");
        cmd.sendMode(7, "m");
        cmd.sendKey("0A0B", "m");
        cmd.sendTag("t", "m");
        cmd.sendHex("0102", "m");
        cmd.sendQuery("m");
        cmd.sendConfig(1, 300, "n", "m");
        cmd.sendOption(1, 5, 1, "m");
        cmd.sendCategory(2, "0A", "m");
        cmd.sendCategory(9, "0A", "m");
        cmd.sendStatus(4, "m");
        // Thirteen calls are matched against eleven frames, so two of the calls must write
        // nothing. The 300 passed to sendConfig appears as 0x2C, 1, which is 0x012C low byte
        // first.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] f : new byte[][]{frame("0000", 9, 10, 11, 12, 13, 14), frame("0001", 2, 'a', 'b'), frame("0101"),
                frame("0A00", 2, 0x0A, 0x0B), frame("0F00", 1, 't'), frame("0300", 2, 1), frame("0A01", 0, 0),
                frame("0200", 1, 0x2C, 1, 1, 'n'), frame("0202", 1, 5, 0), frame("0303", 0x0A), frame("0405")}) {
            out.write(f, 0, f.length);
        }
        assertArrayEquals(out.toByteArray(), lock.written());
    }

    @Test
    public void repliesAreReassembledCheckedAndParsed() {
        LockLink lock = new LockLink("1001", true);
        lock.notify(frame("0000", 1, 2, 3, 4));
        assertEquals("sendConnect", lock.last());
        assertArrayEquals(bytes(1, 2, 3, 4), ((RandomDataRecord) lock.record()).getRandomData());

        lock.notify(frame("0A01", 0, 1));
        ResultRecord state = lock.record();
        assertEquals("sendGetLockStatus", lock.last());
        assertEquals("success", state.getStatus());
        assertEquals("1", state.getResultCode());

        lock.notify(frame("0401", 0, 5, 1));
        ProgressRecord step = lock.record();
        assertEquals("sendFunctionConfig", lock.last());
        assertEquals(1, step.getStep());
        assertEquals("0", step.getResultCode());

        int[] params = new int[16];
        params[14] = 3;
        byte[] added = frame("0200", params);
        byte[] bad = frame("0300", 0, 0);
        // With its high checksum byte raised, this frame fails its check. The 25-byte added frame
        // then arrives cut after 20 bytes, so neither packet changes the last handled request.
        bad[3]++;
        lock.notify(bad, Arrays.copyOf(added, 20));
        assertEquals("sendFunctionConfig", lock.last());
        // The remaining five bytes complete the buffered frame. params[14] sits at index 23 and
        // becomes result code 3, and the record's payload is the whole frame.
        lock.notify(Arrays.copyOfRange(added, 20, added.length));
        assertEquals("sendAddPwd", lock.last());
        assertEquals("error", lock.record().getStatus());
        assertEquals("3", ((ResultRecord) lock.record()).getResultCode());
        assertArrayEquals(added, lock.record().getPayload());

        // A packet that overruns the buffered frame drops it, so the next reply is read again.
        lock.notify(Arrays.copyOf(added, 20), frame("0A01", 0, 1), frame("0A01", 0, 1));
        assertEquals("sendGetLockStatus", lock.last());
    }
}
