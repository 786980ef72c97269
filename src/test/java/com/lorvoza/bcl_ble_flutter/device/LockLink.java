/*
 * Wires a DeviceFactory connection to Robolectric's Bluetooth shadows so tests can script a lock:
 * the constructor installs an interceptor that publishes a service on every GATT the app opens and
 * wraps the app's callback. Writes are recorded when their completion callback fires, and
 * written() returns only those not yet taken. notify() and up() act on the newest GATT and then
 * run the main looper, so the events added to names, records, errors and states are in place for
 * assertions when they return.
 */
package com.lorvoza.bcl_ble_flutter.device;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorvoza.bcl_ble_flutter.command.DeviceFactory;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Test fixture: a lock at the far end of a connection that DeviceFactory builds. It offers the
 * family's service on Robolectric's GATT shadow, records every chunk the app writes and hands the
 * app notifications; the listener's events are kept in order.
 */
class LockLink implements CharacteristicListener {
    /**
     * One fixed address, used for the device and for the shadow connect and disconnect calls.
     */
    static final String MAC = "AA:BB:CC:DD:EE:01";
    final BluetoothDevice device;
    final BleConnection conn;
    /**
     * Each entry is one chunk as it stood when its write completed, in write order.
     */
    final List<byte[]> chunks = new ArrayList<>();
    final List<String> names = new ArrayList<>();
    final List<BaseRecord> records = new ArrayList<>();
    final List<Integer> errors = new ArrayList<>();
    final List<Integer> states = new ArrayList<>();
    /**
     * One GATT per connect attempt, reconnects included; up() and notify() always use the newest.
     */
    final List<BluetoothGatt> gatts = new ArrayList<>();
    /**
     * The app's own callback, replaced by the wrapper below and called from it.
     */
    BluetoothGattCallback app;
    BluetoothGattCharacteristic notify;
    /**
     * Index into chunks of the first one written() has not yet returned.
     */
    private int taken;

    /** module as DeviceFactory takes it; found false offers only a service nobody looks for. */
    LockLink(String module, boolean found) {
        Application context = RuntimeEnvironment.getApplication();
        shadowOf(context).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC);
        // An empty module or one isNewModuleId accepts gets the first id set; every other module
        // gets the second.
        boolean nus = module.isEmpty() || DeviceFactory.isNewModuleId(module);
        String base = nus ? "-b5a3-f393-e0a9-e50e24dcca9e" : "-ff4d-414e-5349-4f4e5f534552";
        String[] ids = nus ? new String[]{"6e400001", "6e400002", "6e400003"} : new String[]{"0000484a", "0000b002", "0000b001"};
        // Runs for each GATT the app opens, so reconnects get their own service and a fresh notify
        // characteristic.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            // With found false only the service id changes while the characteristics keep theirs,
            // so only the service lookup fails.
            BluetoothGattService service = new BluetoothGattService(UUID.fromString((found ? ids[0] : "00001234") + base), 0);
            BluetoothGattCharacteristic write = new BluetoothGattCharacteristic(UUID.fromString(ids[1] + base),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
            notify = new BluetoothGattCharacteristic(UUID.fromString(ids[2] + base), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The standard client configuration descriptor, through which the app turns
            // notifications on.
            notify.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"), 0));
            service.addCharacteristic(write);
            service.addCharacteristic(notify);
            shadowOf(gatt).addDiscoverableService(service);
            // Read before setGattCallback below replaces it.
            app = shadowOf(gatt).getGattCallback();
            gatts.add(gatt);
            shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    // Later, as a radio answers, not inside discoverServices.
                    new Handler(Looper.getMainLooper()).post(() -> app.onServicesDiscovered(g, status));
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // The value is taken when the write completes, before the app's callback can
                    // start the next chunk.
                    chunks.add(c.getValue());
                    app.onCharacteristicWrite(g, c, status);
                }

                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }
            });
        });
        conn = DeviceFactory.createDevice(context, module, device);
        // The maximum timeout keeps this first connect from timing out however long a test idles
        // the looper.
        conn.connect(true, Integer.MAX_VALUE);
        // Set before up(), so the enableSender event on connection is recorded.
        conn.setCharacteristicListener(this);
        up();
    }

    /** The lock takes the connection of the newest GATT. */
    void up() {
        // Reports the newest GATT connected; idle(0) then runs the discovery the wrapper posts and
        // whatever the app does after it.
        shadowOf(gatts.get(gatts.size() - 1)).notifyConnection(MAC);
        idle(0);
    }

    static void idle(long ms) {
        // Moves the main looper's clock forward by ms and runs every task due by then; 0 runs only
        // what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The bytes written since the last call. */
    byte[] written() {
        // Runs pending tasks first so writes the app has queued complete and reach chunks.
        idle(0);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (; taken < chunks.size(); taken++) {
            out.write(chunks.get(taken), 0, chunks.get(taken).length);
        }
        return out.toByteArray();
    }

    /** The lock notifies each part in turn. */
    void notify(byte[]... parts) {
        for (byte[] part : parts) {
            // The value is also set on the characteristic for code that reads it from there
            // instead of from the third argument.
            notify.setValue(part);
            // Parts go out one after another with no idling between them; the looper runs once at
            // the end.
            app.onCharacteristicChanged(gatts.get(gatts.size() - 1), notify, part);
        }
        idle(0);
    }

    String last() {
        return names.isEmpty() ? null : names.get(names.size() - 1);
    }

    @SuppressWarnings("unchecked")
    <T extends BaseRecord> T record() {
        // Throws if no event has been recorded; the cast is unchecked, so a wrong type surfaces as
        // a ClassCastException at the caller's assignment.
        return (T) records.get(records.size() - 1);
    }

    static int sum(byte[] b, int from, int to) {
        int s = 0;
        for (int i = from; i < to; i++) {
            // Bytes add as unsigned values, so 0xFE counts as 254; callers keep the low bits they
            // need.
            s += b[i] & 0xFF;
        }
        return s;
    }

    static byte[] bytes(int... v) {
        byte[] b = new byte[v.length];
        // Each int keeps only its low 8 bits, so 0xAA and 170 give the same byte.
        for (int i = 0; i < v.length; i++) {
            b[i] = (byte) v[i];
        }
        return b;
    }

    @Override
    public void onCharacteristicChanged(String operation, BaseRecord data) {
        names.add(operation);
        records.add(data);
    }

    @Override
    public void onError(int code) {
        errors.add(code);
    }

    @Override
    public void onStateChanged(int state) {
        states.add(state);
    }
}
