/*
 * Drives one Android GATT connection to a lock and writes to it one request at a time. connect
 * opens the GATT; a successful connect posts service discovery, an override of
 * onServicesDiscovered enables notifications, and the first successful descriptor write makes the
 * link ready and starts the queue. send queues BleRequests; nextRequest takes one, splits it for
 * the MTU and writes the chunks in turn, each write confirmation triggering the next, while
 * endCycle moves on after the timeout, a matching updateState or the last chunk. Connection
 * changes and write confirmations are posted to the main-looper handler, and closeGatt clears that
 * handler, the queue and the current request together.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lorvoza.bcl_ble_flutter.ble.request.BleRequest;
import com.lorvoza.bcl_ble_flutter.callback.DimensionListener;
import com.lorvoza.bcl_ble_flutter.callback.KeyedCallback;
import com.lorvoza.bcl_ble_flutter.command.BaseCommand;
import com.lorvoza.bcl_ble_flutter.command.CommandFactory;
import com.lorvoza.bcl_ble_flutter.command.CommandHelper;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;
import com.lorvoza.bcl_ble_flutter.device.CharacteristicListener;
import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.BleCodes;

import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * One GATT link to a lock. Status 0 idle, 1 connecting, 2 ready (notifications enabled).
 * Requests are written one at a time, in chunks of MTU - 3 bytes, each chunk after the previous
 * write is confirmed; a request's cycle ends after its last chunk when it expects no response,
 * otherwise on its reply (updateState) or after its timeout. The subclasses find their service,
 * enable its notifications and parse the replies.
 */
public abstract class BaseGattConnection extends BluetoothGattCallback implements BleConnection {
    /**
     * The standard client characteristic configuration descriptor, 0x2902 in the Bluetooth base
     * UUID.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The log tag is the runtime subclass name, so each family logs under its own class.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Timers and posted callbacks all run on the main thread through this handler; closeGatt
     * removes them all at once.
     */
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected final Context context;
    protected final BluetoothDevice device;
    protected BluetoothGatt bluetoothGatt;
    protected BluetoothGattCharacteristic writeCharacteristic;
    /** Set by disconnect(false): nothing is parsed, reported or reopened after it. */
    protected volatile boolean closed;
    /** Service discoveries repeated in this connect. */
    protected int discoverAttempts;
    /**
     * Set on every connectGatt call, marking when the current connect began.
     */
    protected long startTime;
    protected BaseCommand command;

    /**
     * volatile because GATT callbacks write it on their own thread while send and the connect
     * timer read it.
     */
    private volatile int status;
    private CharacteristicListener listener;
    private DimensionListener dimensionListener;
    /**
     * 23 is the default ATT MTU; minus 3 bytes of write overhead, chunks carry at most 20 bytes
     * until setMtu raises it.
     */
    private int mtu = 23;
    /**
     * Caps the automatic reconnects after a dropped link; reconnects counts those made and goes
     * back to 0 once the link is ready again.
     */
    private int retryCount;
    private int reconnects;
    /**
     * When false, a dropped link is never reopened, whatever retryCount says.
     */
    private boolean autoConnect = true;
    /**
     * Keeps connect's reconnect flag so disconnect(true) reopens with the same autoConnect
     * setting.
     */
    private boolean connectAuto;

    /**
     * Pending requests, first in first out; closeGatt discards all of them.
     */
    private final LinkedList<BleRequest> queue = new LinkedList<>();
    /**
     * The request in its cycle, null when none is; chunks and chunkIndex hold its split data and
     * the next chunk to write.
     */
    private BleRequest current;
    private List<byte[]> chunks;
    private int chunkIndex;

    /** Replies go to the characteristic listener under their function name. */
    protected final KeyedCallback<BaseRecord> callback = new KeyedCallback<BaseRecord>() {
        @Override
        public void onEntry(String name, BaseRecord record) {
            // Checked for each reply, so records parsed after disconnect(false) or before a
            // listener is set are dropped.
            if (!closed && listener != null) {
                listener.onCharacteristicChanged(name, record);
            }
        }
    };

    private final Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            Logger.debug(tag, "request timeout: " + (current == null ? null : current.tag));
            // A timed-out request is dropped without a retry and the queue moves on.
            endCycle();
        }
    };

    private final Runnable connectTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // A link that became ready in time is left alone; otherwise the error is reported
            // before the close, while closed is still false and the listener still hears it.
            if (status != 2) {
                reportError(BleCodes.ERROR_CONNECT_FAILED);
                disconnect(false);
            }
        }
    };

    public BaseGattConnection(Context context, BluetoothDevice device) {
        this.context = context;
        this.device = device;
    }

    /** Binds the command; null binds the family's own (CommandFactory). */
    public void setCommand(BaseCommand cmd) {
        // If CommandFactory returns null as well, command stays null and no connection is bound.
        command = cmd != null ? cmd : CommandFactory.createCommand(this);
        if (command != null) {
            command.setConnection(this);
        }
    }

    @Override
    public void enqueue(BaseCommand cmd) {
        // Only rebinds the command; no request is written here.
        setCommand(cmd);
    }

    @Override
    public BaseCommand getCommand() {
        return command;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean isTarget(BluetoothDevice btDevice) {
        // Compares MAC addresses ignoring case, so "aa:bb" matches "AA:BB"; a null device never
        // matches.
        return btDevice != null && device.getAddress().equalsIgnoreCase(btDevice.getAddress());
    }

    /**
     * Opens the GATT when idle. A timeout of 0 or less cancels the connect timer, MAX_VALUE sets
     * none. reconnect is passed to connectGatt as its autoConnect flag.
     */
    @Override
    public void connect(boolean reconnect, int timeout) {
        // The timer is reset even when the link is already connecting or ready, so a repeated call
        // restarts or cancels it.
        handler.removeCallbacks(connectTimeoutTask);
        if (timeout > 0 && timeout != Integer.MAX_VALUE) {
            handler.postDelayed(connectTimeoutTask, timeout);
        }
        // A link that is busy, or closed for good, ignores the call; only status 0 goes on.
        if (status != 0 || closed) {
            return;
        }
        status = 1;
        connectAuto = reconnect;
        // discoverAttempts starts again at 0 for every new connect.
        discoverAttempts = 0;
        startTime = System.currentTimeMillis();
        Logger.debug(tag, "connectGatt " + device.getAddress());
        // connectGatt returns at once; the outcome arrives later through onConnectionStateChange
        // on this object.
        bluetoothGatt = device.connectGatt(context, reconnect, this);
    }

    @Override
    public void disconnect() {
        disconnect(false);
    }

    /**
     * Closes the link. With reconnect the link is opened again, otherwise it is closed for good.
     */
    public void disconnect(boolean reconnect) {
        // closed is set before closeGatt, so no late callback is treated as live; a reconnect
        // leaves it false.
        closed = !reconnect;
        closeGatt();
        if (reconnect) {
            // A timeout of 0 starts no new connect timer, so the reopened link has none.
            connect(connectAuto, 0);
        }
    }

    private void closeGatt() {
        // Removes the request timeout, the connect timeout and any posted discovery or link-lost
        // work in one call.
        handler.removeCallbacksAndMessages(null);
        queue.clear();
        current = null;
        writeCharacteristic = null;
        // Back to idle, so a later connect is accepted.
        status = 0;
        BluetoothGatt gatt = bluetoothGatt;
        // Cleared first, so the close's own state change is not taken for a dropped link.
        bluetoothGatt = null;
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int gattStatus, int newState) {
        Logger.debug(tag, "onConnectionStateChange status:" + gattStatus + " state:" + newState);
        // Events from a replaced GATT object, or from a link closed for good, are ignored.
        if (closed || gatt != bluetoothGatt) {
            return;
        }
        if (gattStatus == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
            // Discovery is posted to the main thread and rechecks bluetoothGatt there, because the
            // link may have been closed in the meantime.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (bluetoothGatt != null) {
                        bluetoothGatt.discoverServices();
                    }
                }
            });
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
            // Any disconnect, with or without an error status, goes to onLinkLost; a connect with
            // a failing status is ignored.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onLinkLost();
                }
            });
        }
    }

    private void onLinkLost() {
        // Example: retryCount 2 allows two reopens; a third drop before the link is ready again
        // closes it and reports state 0.
        if (autoConnect && reconnects < retryCount) {
            reconnects++;
            Logger.debug(tag, "reconnect " + reconnects);
            // disconnect(true) leaves closed false, tears down the GATT and reconnects with the
            // saved autoConnect flag.
            disconnect(true);
        } else {
            // Closes without setting closed, so a later connect call can still open the link.
            closeGatt();
            if (listener != null) {
                listener.onStateChanged(0);
            }
        }
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The base only logs, so the link stays at status 1 until an override writes a descriptor.
        Logger.debug(tag, "onServicesDiscovered status:" + status);
    }

    /** Turns notifications of one characteristic on or off; desc null is the client config. */
    protected void enableNotification(UUID serviceUuid, UUID characteristicUuid, UUID descriptorUuid, boolean enable) {
        // Needs a live GATT after discovery; bluetoothGatt is dereferenced without a null check.
        BluetoothGattService service = bluetoothGatt.getService(serviceUuid);
        BluetoothGattCharacteristic characteristic = service == null ? null : service.getCharacteristic(characteristicUuid);
        // A missing service or characteristic returns quietly and leaves status at 1, and a
        // connect timeout, if one is set, ends the attempt.
        if (characteristic == null) {
            return;
        }
        // Enables local delivery of notifications; the descriptor write below asks the lock to
        // send them.
        bluetoothGatt.setCharacteristicNotification(characteristic, enable);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(descriptorUuid == null ? CLIENT_CONFIG : descriptorUuid);
        // Without the descriptor nothing is written, and onDescriptorWrite never makes the link
        // ready.
        if (descriptor != null) {
            descriptor.setValue(enable ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            bluetoothGatt.writeDescriptor(descriptor);
        }
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int gattStatus) {
        // A failed descriptor write leaves the link connecting; only success makes it ready.
        if (closed || gattStatus != BluetoothGatt.GATT_SUCCESS) {
            return;
        }
        // Becoming ready resets the reconnect budget and cancels the connect timer.
        status = 2;
        reconnects = 0;
        handler.removeCallbacks(connectTimeoutTask);
        if (listener != null) {
            listener.onStateChanged(2);
        }
        // Requests queued while connecting start now; a request already in its cycle is not
        // restarted.
        if (current == null) {
            nextRequest();
        }
    }

    /**
     * Empty in the base; replies are parsed only by overrides, which call updateState.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int gattStatus) {
        // Captured now, on the callback thread, so the posted check can tell whether the cycle
        // changed in the meantime.
        final BleRequest request = current;
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A late confirmation of an ended request moves nothing.
                if (request == current) {
                    writeNextChunk();
                }
            }
        });
    }

    @Override
    public void send(BleRequest request) {
        // After disconnect(false) requests are dropped, not queued.
        if (closed) {
            return;
        }
        queue.add(request);
        // Starts the queue only when idle and ready; otherwise onDescriptorWrite or endCycle picks
        // the request up.
        if (current == null && status == 2) {
            nextRequest();
        }
    }

    private void nextRequest() {
        current = queue.poll();
        if (current == null) {
            return;
        }
        // With the default mtu of 23 the chunk limit passed is 20 bytes.
        chunks = CommandHelper.splitChunks(current.data, mtu - 3);
        chunkIndex = 0;
        // One timeout covers the whole request, all its chunks and the reply, not each chunk.
        handler.postDelayed(timeoutTask, current.timeout);
        writeNextChunk();
    }

    private void writeNextChunk() {
        // Nothing is written before a subclass sets writeCharacteristic, or after closeGatt has
        // cleared it.
        if (current == null || bluetoothGatt == null || writeCharacteristic == null) {
            return;
        }
        if (chunkIndex < chunks.size()) {
            // chunkIndex advances before the write completes; onCharacteristicWrite calls back
            // here for the next chunk.
            writeCharacteristic.setValue(chunks.get(chunkIndex++));
            bluetoothGatt.writeCharacteristic(writeCharacteristic);
        } else if (!current.expectResponse) {
            // A request that expects a reply stays current after its last chunk until updateState
            // or the timeout ends it.
            endCycle();
        }
    }

    /** A reply named name arrived; it ends the cycle of the request waiting for it. */
    protected void updateState(String name, int state) {
        // A reply with another name, or any reply when nothing waits, leaves the cycle running;
        // state is not used here.
        if (current != null && current.expectResponse && name != null && name.equals(current.tag)) {
            endCycle();
        }
    }

    private void endCycle() {
        // The timeout is cancelled first, so it cannot end the next request's cycle.
        handler.removeCallbacks(timeoutTask);
        current = null;
        // The subclass hook runs before the next request starts.
        onCommandCycleEnd();
        // Chains the queue: each end of a cycle pulls in the next request until the queue is
        // empty.
        nextRequest();
    }

    protected void onCommandCycleEnd() {
    }

    protected void reportError(int code) {
        Logger.info(tag, "error " + code);
        // After disconnect(false) errors are only logged.
        if (!closed && listener != null) {
            listener.onError(code);
        }
    }

    @Override
    public void setCharacteristicListener(CharacteristicListener characteristicListener) {
        listener = characteristicListener;
    }

    @Override
    public CharacteristicListener getGattCallback() {
        return listener;
    }

    @Override
    public void setDimensionListener(DimensionListener dimensionListener) {
        this.dimensionListener = dimensionListener;
    }

    @Override
    public void setMtu(int mtu) {
        // Takes effect at the next request; chunks already split keep their size.
        this.mtu = mtu;
    }

    @Override
    public void setRetryCount(int retry) {
        // Read by onLinkLost; 0 means a dropped link is never reopened.
        retryCount = retry;
    }

    @Override
    public void setAutoConnect(boolean autoConnect) {
        this.autoConnect = autoConnect;
    }
}
