/*
 * Checks the connection layer every family shares, through LockLink: a failed service lookup,
 * drops with and without reconnection, a connect timeout and an explicit close. Each test looks at
 * the GATT objects the fixture captured, the listener's error and state lists and the connection
 * status, which the tests expect to be 2 while up, 1 after a drop with a retry left and 0 once the
 * link has ended.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.lorvoza.bcl_ble_flutter.command.DeviceFactory;
import com.lorvoza.bcl_ble_flutter.lock.protocol.LockCommand;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The link every family shares (BaseGattConnection): discovery, drops, reconnects, timeouts, close. */
@RunWith(RobolectricTestRunner.class)
public class GattLinkTest {

    @Test
    public void threeFailedDiscoveriesReport1010AndCloseTheLink() {
        // found false hides each family's service, so discovery fails; error 1010 arrives with a
        // closed GATT and no state change.
        for (String module : new String[]{"1001", "1004", "1005"}) {
            LockLink lock = new LockLink(module, false);
            assertEquals(module, Arrays.asList(1010), lock.errors);
            assertEquals(0, lock.conn.getStatus());
            assertTrue(shadowOf(lock.gatts.get(0)).isClosed());
            assertTrue(lock.states.isEmpty());
        }
        // Module ids other than the known ones give no connection rather than an exception; the
        // empty module id is a new-family one.
        assertNull(DeviceFactory.createDeviceByLockType(RuntimeEnvironment.getApplication(),
                DeviceFactory.toLockType("-1"), null));
        assertEquals(DeviceFactory.EMPTY_LOCK_TYPE, DeviceFactory.toLockType(""));
    }

    @Test
    public void aDroppedLinkReconnectsAsAllowedElseReportsIdle() {
        LockLink lock = new LockLink("1005", true);
        // One retry allows a single reconnect after the first drop.
        lock.conn.setRetryCount(1);
        shadowOf(lock.gatts.get(0)).notifyDisconnection(LockLink.MAC);
        LockLink.idle(0);
        // The drop opens a second GATT and status 1 until up() connects it; the listener then sees
        // enableSender and state 2 again.
        assertEquals(2, lock.gatts.size());
        assertEquals(1, lock.conn.getStatus());
        lock.up();
        assertEquals(Arrays.asList("enableSender", "enableSender"), lock.names);
        assertEquals(Arrays.asList(2, 2), lock.states);

        // With auto-connect off, the next drop opens no GATT and reports state 0.
        lock.conn.setAutoConnect(false);
        shadowOf(lock.gatts.get(1)).notifyDisconnection(LockLink.MAC);
        LockLink.idle(0);
        assertEquals(2, lock.gatts.size());
        assertEquals(0, lock.conn.getStatus());
        assertEquals(Arrays.asList(2, 2, 0), lock.states);

        // A connect the lock never answers ends with an error after its timeout.
        lock.conn.connect(true, 5000);
        // The 5000 ms connect opens a third GATT that up() never connects; idling 5000 ms then
        // fires error 2006 and closes it.
        assertEquals(3, lock.gatts.size());
        LockLink.idle(5000);
        assertEquals(Arrays.asList(2006), lock.errors);
        assertEquals(0, lock.conn.getStatus());
        assertTrue(shadowOf(lock.gatts.get(2)).isClosed());
    }

    @Test
    public void closeEndsTheLinkAndNothingIsParsedAfter() {
        LockLink lock = new LockLink("1003", true);
        LockCommand cmd = (LockCommand) lock.conn.getCommand();
        // After close the notification below yields no event and ringBell writes nothing, so the
        // lists keep only the first connection's entries.
        cmd.close();
        assertEquals(0, lock.conn.getStatus());
        assertTrue(shadowOf(lock.gatts.get(0)).isClosed());
        lock.notify(NewFamilyTest.wire(NewFamilyTest.frame(LockLink.bytes(0x03, 0, 0, 0))));
        cmd.ringBell("123456");
        assertEquals(0, lock.written().length);
        assertEquals(Arrays.asList("enableSender"), lock.names);
        assertEquals(Arrays.asList(2), lock.states);
    }
}
