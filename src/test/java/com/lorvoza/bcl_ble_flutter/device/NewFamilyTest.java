/*
 * Exercises the 1003, 1005, 1006 and empty-module family through LockCommand: each expected
 * request is built here with frame(), compared with the written bytes after plain() undoes the
 * byte transform, and answered with wire(frame(...)) through lock.notify. frame adds the AA start,
 * total length and one-byte sum, cat appends a text field fixed at six bytes, and wire and plain
 * are inverses. The last test checks pacing: a queued request waits until the one before has its
 * own reply or times out.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static com.lorvoza.bcl_ble_flutter.device.LockLink.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvoza.bcl_ble_flutter.binary.ByteReader;
import com.lorvoza.bcl_ble_flutter.lock.protocol.ByteUtil;
import com.lorvoza.bcl_ble_flutter.lock.protocol.LockCommand;
import com.lorvoza.bcl_ble_flutter.model2.DeviceRecord;
import com.lorvoza.bcl_ble_flutter.model2.RangeRecord;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The new family (1003/1005/1006/""): BleLockConnection and LockCommand, frames AA len cmd .. sum. */
@RunWith(RobolectricTestRunner.class)
public class NewFamilyTest {

    /** On the air each byte is (b + 13) ^ 'i'. */
    static byte[] wire(byte[] plain) {
        byte[] w = new byte[plain.length];
        for (int i = 0; i < w.length; i++) w[i] = (byte) ((plain[i] + 13) ^ 'i');
        return w;
    }

    static byte[] plain(byte[] wire) {
        byte[] p = new byte[wire.length];
        // XORs with 'i' again, then subtracts 13; byte overflow wraps both ways, so plain(wire(b))
        // returns b.
        for (int i = 0; i < p.length; i++) p[i] = (byte) ((wire[i] ^ 'i') - 13);
        return p;
    }

    /** AA, length, payload, then the sum of all bytes before it. */
    static byte[] frame(byte[] payload) {
        byte[] f = new byte[payload.length + 3];
        f[0] = (byte) 0xAA;
        // The length counts the whole frame: a 7-byte payload gives 10.
        f[1] = (byte) f.length;
        System.arraycopy(payload, 0, f, 2, payload.length);
        // Only the low 8 bits of the sum are kept.
        f[f.length - 1] = (byte) LockLink.sum(f, 0, f.length - 1);
        return f;
    }

    static byte[] cat(byte[] a, String text) {
        // Shorter text is padded with zeros and longer text is cut, so "1234567" becomes "123456".
        byte[] t = Arrays.copyOf(text.getBytes(), 6);
        byte[] r = Arrays.copyOf(a, a.length + 6);
        System.arraycopy(t, 0, r, a.length, 6);
        return r;
    }

    @Test
    public void everySenderWritesItsFrameAndTheReplyComesBackUnderItsName() {
        LockLink lock = new LockLink("1005", true);
        LockCommand cmd = (LockCommand) lock.conn.getCommand();
        assertEquals(2, lock.conn.getStatus());
        assertEquals(Arrays.asList(2), lock.states);
        assertEquals("enableSender", lock.last());
        // connect(false, 0) on the live link opens no second GATT.
        lock.conn.connect(false, 0);
        assertEquals(1, lock.gatts.size());

        // Each row holds the call, the payload it should frame and the name its reply is reported
        // under; controlLock 1 and 3 send 0x01 and 0x02.
        Object[][] jobs = {
                {(Runnable) () -> cmd.controlLock(1, "123456"), cat(bytes(0x01), "123456"), "sendOpenLock"},
                {(Runnable) () -> cmd.controlLock(3, "123456"), cat(bytes(0x02), "123456"), "sendCloseLock"},
                {(Runnable) () -> cmd.ringBell("123456"), cat(bytes(0x03), "123456"), "sendBell"},
                {(Runnable) cmd::requestRandomPassword, bytes(0x30, 0, 0, 0, 0), "sendRandomPass"},
                {(Runnable) () -> cmd.addPassword("111111", "222222"), cat(cat(bytes(0x32), "111111"), "222222"), "sendAddPass"},
                {(Runnable) () -> cmd.deletePassword("7", 2), bytes(0x31, '7', 0, 0, 0, 0, 0, 2), "sendDelPass"},
                {(Runnable) () -> cmd.requestRtds("999999"), cat(bytes(0xF0), "999999"), "sendRTDS"},
                {(Runnable) () -> cmd.setSettings(0x0102), bytes(0xF3, 0, 0, 0, 0, 1, 2), "sendSettings"},
                {(Runnable) () -> cmd.setLockDirection(1), bytes(0xF9, 1, 0, 0), "sendLockDirection"},
                {(Runnable) () -> cmd.sendTaggedCommand("13", "ABCDEF"), cat(bytes(0x13), "ABCDEF"), "sendAdminPass"},
                {(Runnable) () -> cmd.addPasswordWithUid("05", "123456"), cat(bytes(0xA1, 0x10, 5), "123456"), "sendTransPass"},
        };
        for (Object[] job : jobs) {
            ((Runnable) job[0]).run();
            byte[] payload = (byte[]) job[1];
            assertArrayEquals((String) job[2], frame(payload), plain(lock.written()));
            // The lock answers: AA len cmd status(0) 00 battery sum.
            lock.notify(wire(frame(bytes(payload[0], 0, 0x12, 0x10, 0x0F))));
            assertEquals(job[2], lock.last());
            assertTrue(lock.record().isEnabled());
        }
        // Counting back, the eighth record is requestRandomPassword's and the seventh
        // addPassword's; the random reply's bytes 00 12 10 0F come back reversed as "0F101200",
        // while addPassword keeps only the last byte "0F".
        DeviceRecord random = (DeviceRecord) lock.records.get(lock.records.size() - 8);
        assertEquals("0F101200", random.getSerial());
        DeviceRecord added = (DeviceRecord) lock.records.get(lock.records.size() - 7);
        assertEquals("0F", added.getSerial());

        // Open: the door state is the offset, the battery byte a level; a refusal carries its code.
        cmd.controlLock(2, "123456");
        assertArrayEquals(frame(cat(bytes(0x01), "123456")), plain(lock.written()));
        lock.notify(wire(frame(bytes(0x01, 0, 0, 0x20))));
        RangeRecord state = lock.record();
        assertEquals(1, state.getOffset());
        assertEquals(100, state.getLength());
        cmd.controlLock(3, "000000");
        lock.written();
        // A status byte of 4 makes the record disabled and carries 4 as its code, still under
        // sendCloseLock.
        lock.notify(wire(frame(bytes(0x02, 4, 0, 0))));
        assertEquals("sendCloseLock", lock.last());
        assertFalse(lock.record().isEnabled());
        assertEquals(4, lock.record().getCode());

        // A reply not starting with AA is dropped; an empty password sends nothing.
        int n = lock.names.size();
        // 0x55 where AA belongs makes the reply dropped before any event.
        lock.notify(wire(bytes(0x55, 5, 1, 0, 0)));
        cmd.controlLock(1, "");
        assertEquals(n, lock.names.size());
        assertEquals(0, lock.written().length);
    }

    @Test
    public void textLongerThanItsSixByteFieldIsCutNotThrown() {
        LockLink lock = new LockLink("1005", true);
        LockCommand cmd = (LockCommand) lock.conn.getCommand();
        // The seventh character is dropped rather than raising an error.
        cmd.controlLock(1, "1234567");
        assertArrayEquals(frame(cat(bytes(0x01), "123456")), plain(lock.written()));
        // This reply ends the open's cycle so the next request is written at once.
        lock.notify(wire(frame(bytes(0x01, 0, 0, 0x20))));
        cmd.sendTaggedCommand("13", "AA:BB:CC:DD:EE:FF");
        // The 17-character MAC string keeps only its first six characters.
        assertArrayEquals(frame(cat(bytes(0x13), "AA:BB:")), plain(lock.written()));
    }

    @Test
    public void byteHelpersKeepTheirOrderAndPosition() {
        // 1.0f has the IEEE 754 bits 0x3F800000, written most significant byte first.
        assertArrayEquals(bytes(0x3F, 0x80, 0, 0), ByteUtil.floatToBytesBE(1f));
        ByteReader reader = new ByteReader(false, bytes(1, 2, 3));
        byte[] two = new byte[2];
        // readBytes moves the reader's position on, so readByte then returns the third byte.
        reader.readBytes(two, 0, 2);
        assertArrayEquals(bytes(1, 2), two);
        assertEquals(3, reader.readByte());
    }

    @Test
    public void requestsWaitForTheReplyOrTheTimeoutOfTheOneBefore() {
        LockLink lock = new LockLink("", true);
        LockCommand cmd = (LockCommand) lock.conn.getCommand();
        // Three requests queue at once, but only the first, the bell, is written.
        cmd.ringBell("123456");
        cmd.controlLock(1, "123456");
        cmd.requestRtds("999999");
        assertEquals(0x03, plain(lock.written())[2]);
        // Nine seconds pass without a reply and the open still waits, so the bell's timeout is
        // longer than that.
        LockLink.idle(9000);
        assertEquals(0, lock.written().length);
        // A reply under another name does not end the bell's cycle; its own does.
        lock.notify(wire(frame(bytes(0x01, 0, 0, 0x20))));
        assertEquals(0, lock.written().length);
        lock.notify(wire(frame(bytes(0x03, 0, 0, 0))));
        // The bell's own reply releases the queued open.
        assertEquals(0x01, plain(lock.written())[2]);
        // The open gets no reply, so within 10000 ms its timeout lets the RTDS request go.
        LockLink.idle(10000);
        assertEquals((byte) 0xF0, plain(lock.written())[2]);
        // The first event, enableSender on connecting, carries a null record.
        assertNull(lock.records.get(0));
    }
}
