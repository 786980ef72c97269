/*
 * Drives the 1002 and 1004 lock families through a LockLink fixture and checks the exact frames
 * FukiLockCommand writes and the records its replies become. reply and request build the two frame
 * shapes by hand, and summed stores their checksum, so every expected frame is made without the
 * code under test. Each test makes its own LockLink, then sends through the command, reads
 * lock.written() and feeds replies with lock.notify. Within one link the sequence byte rises by
 * one per request, so expected frames pass a matching counter as seq.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static com.lorvoza.bcl_ble_flutter.device.LockLink.bytes;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorvoza.bcl_ble_flutter.device.fuki.FukiLockCommand;
import com.lorvoza.bcl_ble_flutter.device.fuki.UpgradeHolder;
import com.lorvoza.bcl_ble_flutter.model2.KeyRecord;
import com.lorvoza.bcl_ble_flutter.model2.LevelRecord;
import com.lorvoza.bcl_ble_flutter.model2.RangeRecord;

import java.security.MessageDigest;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The fuki family (1002/1004): CommandGattCallback and FukiLockCommand. The app's frames are as
 * FukiLockCommand writes them with its blanked encryption flag and footer (no flag byte, no 3B).
 */
@RunWith(RobolectricTestRunner.class)
public class FukiFamilyTest {

    /** A lock reply: FEFE sum(2) 0000 len(2) | seq flag paramLen(2) code(2) params | 3B. */
    static byte[] reply(String code, int... params) {
        // packet counts the six bytes of seq, flag, paramLen and code plus the params; 16 params
        // give packet 22 and a 31-byte frame.
        int packet = 6 + params.length;
        byte[] f = new byte[9 + packet];
        f[0] = f[1] = (byte) 0xFE;
        f[6] = (byte) packet;
        f[10] = (byte) (2 + params.length);
        // The code string is hex in reading order but goes out low byte first: "6010" puts 0x10 at
        // index 12 and 0x60 at index 13.
        f[12] = (byte) Integer.parseInt(code.substring(2), 16);
        f[13] = (byte) Integer.parseInt(code.substring(0, 2), 16);
        for (int i = 0; i < params.length; i++) f[14 + i] = (byte) params[i];
        f[f.length - 1] = 0x3B;
        // The sum runs from index 4 to the end, so it covers the 3B tail as well.
        return summed(f, 4);
    }

    /** An app frame: FEFE sum(2) 0000 len(2) | seq paramLen(2) body. */
    static byte[] request(int seq, int... body) {
        // A 2-byte body gives a 13-byte frame whose length byte at index 6 is 5: seq, the two
        // paramLen bytes and the body.
        byte[] f = new byte[11 + body.length];
        f[0] = f[1] = (byte) 0xFE;
        f[6] = (byte) (3 + body.length);
        f[8] = (byte) seq;
        f[9] = (byte) body.length;
        for (int i = 0; i < body.length; i++) f[11 + i] = (byte) body[i];
        return summed(f, 4);
    }

    /**
     * Adds the bytes from `from` to the end as unsigned values and stores the total low byte first
     * at indexes 2 and 3; bits above 16 are dropped.
     */
    static byte[] summed(byte[] f, int from) {
        int sum = LockLink.sum(f, from, f.length);
        f[2] = (byte) sum;
        f[3] = (byte) (sum >> 8);
        return f;
    }

    static int[] ints(int[] head, byte[] tail) {
        int[] r = Arrays.copyOf(head, head.length + tail.length);
        // Tail bytes are sign-extended here, but request casts each back to a byte, so values
        // above 0x7F survive the round trip.
        for (int i = 0; i < tail.length; i++) r[head.length + i] = tail[i];
        return r;
    }

    @Test
    public void keyFrameInPiecesThenKeyLoginAndLockStatus() throws Exception {
        LockLink lock = new LockLink("1004", true);
        assertEquals(2, lock.conn.getStatus());
        assertTrue(lock.names.isEmpty());
        int[] random = new int[16];
        for (int i = 2; i < 16; i++) random[i] = i * 17;
        byte[] keyFrame = reply("6010", random);
        // The 31-byte key frame arrives split at 5 and 20; the key is still read correctly, so the
        // pieces are joined before parsing.
        lock.notify(Arrays.copyOfRange(keyFrame, 0, 5), Arrays.copyOfRange(keyFrame, 5, 20),
                Arrays.copyOfRange(keyFrame, 20, keyFrame.length));
        assertEquals("sendConnect", lock.last());
        byte[] key = ((KeyRecord) lock.record()).getKey();
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // digest(input) updates before finishing, so the hash covers the 16 random params at
        // indexes 14 to 29 followed by the salt bytes.
        md5.update(Arrays.copyOfRange(keyFrame, 14, 30));
        assertArrayEquals(md5.digest("YOUR_SALT_0".getBytes()), key);

        FukiLockCommand cmd = (FukiLockCommand) lock.conn.getCommand();
        cmd.sendEncryptedBytes(key, "sendConnect");
        // "1234" goes out as 0x34 0x12, and "pwd" as its length 3 followed by its bytes
        // zero-padded to 13.
        cmd.login("1234", "pwd", "loginBle");
        byte[] name = Arrays.copyOf("pwd".getBytes(), 13);
        byte[] both = lock.written();
        // Both frames are 29 bytes: 11 of header, then 18 of body, either two code bytes and the
        // 16-byte key or five leading bytes and the 13-byte name.
        assertArrayEquals(request(0, ints(new int[]{0x11, 0x60}, key)), Arrays.copyOf(both, 29));
        assertArrayEquals(request(1, ints(new int[]{0x21, 0x60, 0x34, 0x12, 3}, name)), Arrays.copyOfRange(both, 29, 58));
        // Twenty bytes a write, each after the one before is confirmed.
        assertEquals(Arrays.asList(20, 9, 20, 9), lock.chunks.stream().map(c -> c.length).collect(java.util.stream.Collectors.toList()));

        // A 6020 reply carrying 1 reports loginBle as enabled; the one carrying 0 below reports it
        // disabled.
        lock.notify(reply("6020", 1));
        assertEquals("loginBle", lock.last());
        assertTrue(lock.record().isEnabled());
        cmd.sendCommand("sendGetLockStatus");
        assertArrayEquals(request(2, 0x91, 0x60), lock.written());
        byte[] state = reply("6090", 3);
        byte[] bad = state.clone();
        // bad breaks the checksum, and untailed keeps a valid checksum over a 3C tail; neither may
        // yield an event, so last() stays loginBle.
        bad[2]++;
        // Copied so that state itself keeps its 3B tail for the valid notify below.
        byte[] untailed = summed(Arrays.copyOf(state, state.length), 4);
        untailed[untailed.length - 1] = 0x3C;
        lock.notify(bad, summed(untailed, 4));
        assertEquals("loginBle", lock.last());
        lock.notify(state);
        assertEquals("sendGetLockStatus", lock.last());
        // The single param of the 6090 reply becomes the record's offset.
        assertEquals(3, ((RangeRecord) lock.record()).getOffset());
        lock.notify(reply("6020", 0));
        assertFalse(lock.record().isEnabled());
        assertEquals("1", ((com.lorvoza.bcl_ble_flutter.model2.DeviceRecord) lock.record()).getAddress());
    }

    @Test
    public void otherSendersAsWritten() {
        LockLink lock = new LockLink("1002", true);
        FukiLockCommand cmd = (FukiLockCommand) lock.conn.getCommand();
        // Multi-byte arguments do not share one order: sendInitialTime writes 0x01020304 low byte
        // first as 4 3 2 1, while hex strings such as "A1B2" and sendPin's "1234" keep theirs;
        // sendPin also adds 0xFF, 2 and 14 zero bytes.
        Object[][] jobs = {
                {(Runnable) () -> cmd.sendUserId("0102", "t"), new int[]{0x41, 0x60, 1, 2}},
                {(Runnable) () -> cmd.sendUserName("0304", "t"), new int[]{0x61, 0x60, 3, 4}},
                {(Runnable) () -> cmd.sendLockQuery("t"), new int[]{0x71, 0x60}},
                {(Runnable) () -> cmd.sendShutdown("t"), new int[]{0x51, 0x60}},
                {(Runnable) () -> cmd.sendPassword("A1B2", "t"), new int[]{0x13, 0x60, 0xA1, 0xB2}},
                {(Runnable) () -> cmd.sendReset("t"), new int[]{0x81, 0x60}},
                {(Runnable) () -> cmd.sendQuery("t"), new int[]{0x07, 0x60}},
                {(Runnable) () -> cmd.sendInitialTime(0x01020304, "t"), new int[]{0x01, 0x60, 4, 3, 2, 1}},
                {(Runnable) () -> cmd.sendPin("1234", "t"), ints(new int[]{0x21, 0x60, 0xFF, 2, 0x12, 0x34}, new byte[14])},
                // The open/close command code is blank: only the action byte goes.
                {(Runnable) () -> cmd.switchLock(3, "sendUnlock"), new int[]{3}},
        };
        // Job i expects sequence number i, and the ten-second idle lets every timer the previous
        // request set run out before the next job.
        for (int i = 0; i < jobs.length; i++) {
            ((Runnable) jobs[i][0]).run();
            assertArrayEquals(request(i, (int[]) jobs[i][1]), lock.written());
            LockLink.idle(10000);
        }
        // sendValue packs a bare body: FEFE sum 0000 len(2) 0500 property value.
        cmd.sendValue("0A", 1, "t");
        // Unlike request there is no sequence byte and no paramLen: the length at index 6 is 4,
        // counting 05 00, the property 0A and the value 1.
        assertArrayEquals(summed(bytes(0xFE, 0xFE, 0, 0, 0, 0, 4, 0, 5, 0, 0x0A, 1), 4), lock.written());
    }

    @Test
    public void loginNameLengthCountsBytesAndALongNameIsCutTo13() {
        LockLink lock = new LockLink("1004", true);
        FukiLockCommand cmd = (FukiLockCommand) lock.conn.getCommand();
        // Under UTF-8 each of these characters is three bytes, so the names give 6 and 15 bytes;
        // the length byte counts bytes, not characters.
        String[] names = {"\u95e8\u9501", "\u95e8\u9501\u95e8\u9501\u95e8"};
        for (int i = 0; i < names.length; i++) {
            byte[] name = names[i].getBytes();
            cmd.login("1234", names[i], "t");
            // The length byte is 6 for the first name and 13 for the second, whose 15 bytes are
            // cut; copyOf pads the short one with zeros.
            assertArrayEquals(request(i, ints(new int[]{0x21, 0x60, 0x34, 0x12, Math.min(name.length, 13)},
                    Arrays.copyOf(name, 13))), lock.written());
            LockLink.idle(10000);
        }
    }

    @Test
    public void upgradePacketsGoInOrderAndTheSilentOneIsResentUntilItFails() {
        LockLink lock = new LockLink("1004", true);
        FukiLockCommand cmd = (FukiLockCommand) lock.conn.getCommand();
        // The params 0x80 0x00 are read low byte first, giving the minimum level 128.
        lock.notify(reply("60E0", 1, 0x80, 0x00));
        assertEquals("upgradeLength", lock.last());
        assertEquals(128, ((LevelRecord) lock.record()).getMinLevel());

        // With 4-byte pieces the 6 data bytes split into two packets, of 4 and 2 bytes.
        UpgradeHolder holder = cmd.buildUpgradePackets(4, bytes(1, 2, 3, 4, 5, 6), 1, "upgradeContent");
        // Each body holds the total 6 in four little-endian bytes, the 1 passed in, the packet
        // index in two bytes, the piece length in two bytes, then the piece.
        byte[] first = request(0, 6, 0, 0, 0, 1, 0, 0, 4, 0, 1, 2, 3, 4);
        byte[] second = request(1, 6, 0, 0, 0, 1, 1, 0, 2, 0, 5, 6);
        assertTrue(holder.startSend(lock.conn));
        assertArrayEquals(first, lock.written());
        assertTrue(holder.startSend(lock.conn));
        assertArrayEquals(second, lock.written());
        // The second packet gets no reply, so it is written again every 2000 ms; ten resends leave
        // the last event at upgradeLength.
        for (int i = 0; i < 10; i++) {
            LockLink.idle(2000);
            assertArrayEquals(second, lock.written());
        }
        assertEquals("upgradeLength", lock.last());
        // After the tenth resend the next period writes nothing and reports a failure under
        // upgradeContent, with status "2" and the failed packet's index 1 as max level.
        LockLink.idle(2000);
        assertEquals(0, lock.written().length);
        assertEquals("upgradeContent", lock.last());
        LevelRecord failed = lock.record();
        assertEquals("2", failed.getStatus());
        assertEquals(1, failed.getMaxLevel());
        // Once the upgrade has failed, the holder refuses further sends.
        assertFalse(holder.startSend(lock.conn));
    }
}
