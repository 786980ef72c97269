// Stand-in for a Bluetooth LE door lock (the device), on Robolectric's Bluetooth shadows: it
// advertises its mac and manufacturer data, accepts the GATT connection, offers the service and
// characteristics the connection classes look for, and answers each frame written to it with a
// reply computed from that request: the new family (BleLockConnection, LockCommand) and the fuki
// family (CommandGattCallback, FukiLockCommand), as the code's own builders and parsers lay them out.
package lock;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.lorvoza.bcl_ble_flutter.binary.ChecksumUtils;
import com.lorvoza.bcl_ble_flutter.lock.protocol.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Plays the lock's side of a Bluetooth LE session inside Robolectric. inRange registers a scan
 * result, hands it to the active scans whose filters match, and makes accept the device's GATT
 * connection interceptor. accept builds the family's service and wraps the app's callback, so
 * every write is kept in written and passed on to heard. heard joins the chunks into whole frames,
 * and answerNew or answerFuki checks each frame and replies through notifyApp. Connections,
 * service discovery, write handling and replies are all posted to the main looper, so nothing
 * reaches the app until that looper runs its queued tasks.
 */
public class StandInLock {
    /** deviceType as Flutter passes it: 1 the fuki family, 2 the new family. */
    public static final int FUKI = 1, NEW = 2;
    private static final String TAG = "StandInLock";
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String NEW_BASE = "-b5a3-f393-e0a9-e50e24dcca9e";
    private static final String FUKI_BASE = "-ff4d-414e-5349-4f4e5f534552";
    private static final int CHUNK = 20;

    public final int family;
    public final String mac;
    public final String password;
    public boolean open = false;
    /** Every chunk the app wrote, in order. */
    public final List<byte[]> written = new ArrayList<>();
    private final Handler air = new Handler(Looper.getMainLooper());
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;
    private byte sequence = 0;

    public StandInLock(int family, String mac, String password) {
        this.family = family;
        this.mac = mac.replace(":", "").toUpperCase();
        this.password = password;
    }

    /** Switches the phone's Bluetooth and broadcasts the change, as the system does. */
    public static void radio(Context context, boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
    }

    /** Starts advertising: later scans find it, and so do the scans running now that match it. */
    public void inRange() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(mac.replaceAll("(..)(?!$)", "$1:"));
        String name = (family == NEW ? "LOCK-" : "FUKI-") + mac.substring(8);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        // Advertising data: flags, complete local name, manufacturer data (id 89, the mac in ASCII).
        byte[] nameBytes = name.getBytes(StandardCharsets.US_ASCII);
        byte[] macBytes = mac.getBytes(StandardCharsets.US_ASCII);
        ByteArrayOutputStream adv = new ByteArrayOutputStream();
        adv.write(new byte[]{2, 0x01, 0x06}, 0, 3);
        adv.write(nameBytes.length + 1);
        adv.write(0x09);
        adv.write(nameBytes, 0, nameBytes.length);
        adv.write(macBytes.length + 3);
        adv.write(0xFF);
        adv.write(89);
        adv.write(0);
        adv.write(macBytes, 0, macBytes.length);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(adv.toByteArray()), -50,
                SystemClock.elapsedRealtimeNanos());
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = shadowOf(scanner);
        shadow.addScanResult(result);
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadow.getActiveScans())) {
            if (scan.scanCallback() != null && (scan.scanFilters() == null
                    || scan.scanFilters().stream().anyMatch(f -> f.matches(result)))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    // A new GATT connection: offer the family's service, stand between the GATT and the app's
    // callback to hear writes, and accept the connection a moment later.
    private void accept(BluetoothGatt newGatt) {
        gatt = newGatt;
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        app = shadow.getGattCallback();
        String base = family == NEW ? NEW_BASE : FUKI_BASE;
        String service = family == NEW ? "6e400001" : "0000484a";
        BluetoothGattService gattService = new BluetoothGattService(UUID.fromString(service + base),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(
                UUID.fromString((family == NEW ? "6e400002" : "0000b002") + base),
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        notify = new BluetoothGattCharacteristic(UUID.fromString((family == NEW ? "6e400003" : "0000b001") + base),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        gattService.addCharacteristic(write);
        gattService.addCharacteristic(notify);
        shadow.addDiscoverableService(gattService);
        shadow.allowCharacteristicNotification(notify);
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                // Later, as a radio answers, not inside discoverServices.
                air.post(() -> app.onServicesDiscovered(g, status));
            }

            @Override
            public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
                app.onMtuChanged(g, mtu, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
                if (family == FUKI && Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    sendKeyFrame();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] chunk = c.getValue();
                written.add(chunk);
                app.onCharacteristicWrite(g, c, status);
                air.post(() -> heard(chunk));
            }
        });
        air.post(() -> shadow.notifyConnection(newGatt.getDevice().getAddress()));
    }

    // Joins chunks into frames: the new family's length is its second byte, the fuki family's is
    // the packet length at 6..7 plus 9, and a chunk starting with FEFE starts a new fuki frame.
    private void heard(byte[] chunk) {
        if (family == NEW) {
            pending.write(chunk, 0, chunk.length);
            byte[] frame = ByteUtil.encryptBytes(pending.toByteArray(), 13, "ayongwifi");
            if (frame.length >= 2 && frame.length >= (frame[1] & 0xFF)) {
                pending.reset();
                answerNew(frame);
            }
            return;
        }
        if (chunk.length > 1 && chunk[0] == (byte) 0xFE && chunk[1] == (byte) 0xFE) {
            if (pending.size() > 0) {
                Log.w(TAG, "frame cut short: " + hex(pending.toByteArray()));
            }
            pending.reset();
        }
        pending.write(chunk, 0, chunk.length);
        byte[] frame = pending.toByteArray();
        if (frame.length >= 8 && frame.length >= u16(frame, 6) + 9) {
            pending.reset();
            answerFuki(frame);
        }
    }

    // New family: AA len cmd password[6] sum. Reply AA len cmd status 00 battery sum, status 0
    // when the password is the lock's (then the bolt moves), 1 when it is not.
    private void answerNew(byte[] frame) {
        int cmd = frame[2];
        if (frame[0] != (byte) 0xAA || (cmd != 1 && cmd != 2)) {
            Log.w(TAG, "unknown frame " + hex(frame));
            return;
        }
        String pass = new String(frame, 3, 6, StandardCharsets.US_ASCII).replace("\0", "");
        boolean ok = pass.equals(password);
        if (ok) {
            open = cmd == 1;
        }
        // The battery byte is always 0x20, so every reply reports the same level, whatever a real
        // lock would read.
        byte[] reply = {(byte) 0xAA, 7, (byte) cmd, (byte) (ok ? 0 : 1), 0, 0x20, 0};
        notifyApp(ByteUtil.decryptBytes(ByteUtil.appendChecksum(reply), 13, "ayongwifi"));
    }

    // Fuki family: FEFE checksum(2) 0000 len(2) seq flag paramLen(2) cmd(2) params 3B, the
    // command low byte first at 12..13 and the parameters from 14.
    private void answerFuki(byte[] frame) {
        int sum = ChecksumUtils.checksum(Arrays.copyOfRange(frame, 4, frame.length)) & 0xFFFF;
        String cmd = String.format("%02X%02X", frame[13], frame[12]);
        if (u16(frame, 2) != sum || frame[frame.length - 1] != 0x3B) {
            Log.w(TAG, "unreadable frame " + hex(frame));
        } else if (cmd.equals("6021")) {
            int idLength = u16(frame, 10) - 16;
            int nameLength = frame[14 + idLength];
            String name = new String(frame, 15 + idLength, nameLength, StandardCharsets.US_ASCII);
            sendFuki("6020", new byte[]{(byte) (name.equals(password) ? 1 : 0)});
        } else if (cmd.equals("6091")) {
            sendFuki("6090", new byte[]{(byte) (open ? 1 : 3)});
        } else if (!cmd.equals("6011")) {
            Log.w(TAG, "unknown command " + cmd);
        }
    }

    // After notifications are enabled: 6010 with 16 random bytes, the first two the vendor code.
    private void sendKeyFrame() {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        sendFuki("6010", random);
    }

    private void sendFuki(String code, byte[] params) {
        int packet = 6 + params.length;
        byte[] frame = new byte[9 + packet];
        frame[0] = frame[1] = (byte) 0xFE;
        frame[6] = (byte) packet;
        frame[7] = (byte) (packet >> 8);
        frame[8] = sequence++;
        frame[10] = (byte) (2 + params.length);
        frame[12] = (byte) Integer.parseInt(code.substring(2), 16);
        frame[13] = (byte) Integer.parseInt(code.substring(0, 2), 16);
        System.arraycopy(params, 0, frame, 14, params.length);
        frame[frame.length - 1] = 0x3B;
        int sum = ChecksumUtils.checksum(Arrays.copyOfRange(frame, 4, frame.length));
        frame[2] = (byte) sum;
        frame[3] = (byte) (sum >> 8);
        notifyApp(frame);
    }

    // Notifications carry at most 20 bytes each.
    private void notifyApp(byte[] frame) {
        // Frames are always split at 20 bytes, whatever MTU onMtuChanged reported, while a real
        // peripheral can send up to the negotiated MTU minus 3 bytes in one notification.
        for (int i = 0; i < frame.length; i += CHUNK) {
            byte[] part = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + CHUNK));
            air.post(() -> {
                notify.setValue(part);
                app.onCharacteristicChanged(gatt, notify, part);
            });
        }
    }

    private static int u16(byte[] b, int at) {
        return (b[at] & 0xFF) | (b[at + 1] & 0xFF) << 8;
    }

    private static String hex(byte[] b) {
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02X", x));
        }
        return s.toString();
    }
}
