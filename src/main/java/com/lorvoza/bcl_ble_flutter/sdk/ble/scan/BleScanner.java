/*
 * Runs Bluetooth device discovery for one listener. startScan resolves the default adapter,
 * reports its state through the listener, starts a scan and posts a stop after the timeout. Every
 * scan path feeds onDeviceFound, which wraps matching devices in DeviceInfo and hands them to
 * onMessage. The targets list serves both the hardware filters and the software match. All delayed
 * work shares one Handler, and startScan, stopScan and clearTargets each drop every task pending
 * on it, so a queued restart or timeout is lost when any of them runs.
 */
package com.lorvoza.bcl_ble_flutter.sdk.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.lorvoza.bcl_ble_flutter.log.Logger;
import com.lorvoza.bcl_ble_flutter.device.BleListener;

import java.util.ArrayList;
import java.util.List;

/**
 * One of three scan paths is chosen from the API level and useFilteredScan. stopScan stops the
 * path whose scanner, receiver or callback is held, so changing useFilteredScan while scanning
 * still stops the running scan.
 */
public class BleScanner {
    private final String tag = BleScanner.class.getSimpleName();
    BluetoothLeScanner leScanner;
    BluetoothAdapter adapter;
    DiscoveryReceiver receiver;
    /**
     * When empty, every found device is reported.
     */
    List<ScanTarget> targets = new ArrayList();
    BleListener listener;
    Context context;
    BluetoothAdapter.LeScanCallback legacyCallback;
    ScanCallback scanCallback;
    /**
     * The no-argument constructor binds to the Looper of the thread creating the scanner, and all
     * delayed starts and stops then run there.
     */
    Handler handler = new Handler();
    private final int scanTimeout = 10000;
    final int sdkMarshmallow = 23;
    private boolean scanning = false;
    private boolean useFilteredScan = true;

    /**
     * Timeout task; it stops with notifyListener true, so the listener gets onCancel when time
     * runs out.
     */
    Runnable stopScanTask = new Runnable() {
        public void run() {
            BleScanner.this.stopScan(true);
        }
    };
    private long scanStartTime;// 保存开始扫描的时间 调试用来判断时间

    public BleScanner(@NonNull Context context, @NonNull BleListener listener) {
        this.listener = listener;
        this.context = context;
    }

    /**
     * Builds one ScanFilter per target from its address and name. A target with neither, such as
     * one built from manufacturer text, gives an empty filter that lets any device through, which
     * leaves the byte match to onDeviceFound. With no targets the scan is unfiltered.
     */
    private void startModernScan() {
        if (Build.VERSION.SDK_INT >= 21) {
            List<ScanFilter> filters = new ArrayList<>();
            try {
                for (ScanTarget target : targets) {
                    ScanFilter.Builder filterBuilder = new ScanFilter.Builder();
                    if (!TextUtils.isEmpty(target.getTargetAddress())) {
                        filterBuilder.setDeviceAddress(target.getTargetAddress());
                    }

                    if (!TextUtils.isEmpty(target.getTargetName())) {
                        filterBuilder.setDeviceName(target.getTargetName());
                    }
                    filters.add(filterBuilder.build());
                }
            } catch (Exception e) {
                // setDeviceAddress throws on a malformed address and the scan is abandoned, yet
                // the timeout that startScan posts afterwards still fires stopScan and onCancel.
                this.scanning = false;
                this.listener.onError(e.getMessage());
                return;
            }
            ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
            Logger.debug(tag,"---------------------startScan+++++++++++++++++++++++");

            // A scan starts only when no scanner is held. Calling this again while scanning does
            // nothing until stopScan or a failed start clears leScanner.
            if (leScanner == null) {
                leScanner = adapter.getBluetoothLeScanner();
                // Created once and kept after stopScan, so the same instance starts and stops
                // every later scan.
                if (scanCallback == null && Build.VERSION.SDK_INT >= 21) {

                    scanCallback = new ScanCallback() {
                        public void onBatchScanResults(List<ScanResult> list) {
                            super.onBatchScanResults(list);
                            Logger.debug(tag,"onBatchScanResults size："+list.size());
                        }

                        public void onScanFailed(int errorCode) {
                            super.onScanFailed(errorCode);
                            Logger.debug(tag,"onScanFailed errorCode："+errorCode);
                            // Nothing scans: the scanner is let go so the next start tries again.
                            leScanner = null;
                            scanning = false;
                            listener.onError("onScanFailed errorCode："+errorCode);
                        }

                        //接收到Ble广播时的回调
                        public void onScanResult(int callbackType, ScanResult scanResult) {
                            super.onScanResult(callbackType, scanResult);
                            byte[] scanRecord = null;
                            int manufacturerId = -1;
                            if (scanResult.getScanRecord() != null) {
                                if (scanResult.getScanRecord().getManufacturerSpecificData() != null && scanResult.getScanRecord().getManufacturerSpecificData().size() > 0) {
                                    SparseArray<byte[]> manufacturerSpecificData = scanResult.getScanRecord().getManufacturerSpecificData();
                                    // Only the first manufacturer entry is used; its id, or -1
                                    // when there is none, goes in as onDeviceFound's third
                                    // argument and ends up stored as the rssi.
                                    manufacturerId = manufacturerSpecificData.keyAt(0);
                                    scanRecord = manufacturerSpecificData.get(manufacturerId);
                                }
                            }
                            onDeviceFound(scanResult.getDevice(), scanRecord, manufacturerId);
                        }
                    };
                }
                leScanner.startScan(filters, settings, scanCallback);
            }
        }
    }

    /**
     * The receiver is registered once and unregistered by stopScan. If the adapter is already
     * discovering, nothing is registered or started here.
     */
    private void startClassicDiscovery() {
        if (!adapter.isDiscovering()) {
            Logger.debug(tag, "--startDiscovery++");
            if (receiver == null) {
                receiver = new DiscoveryReceiver(this);
                IntentFilter filter = new IntentFilter();
                filter.addAction(BluetoothDevice.ACTION_FOUND);
                filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
                filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
                filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
                filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
                filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
                filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
                context.registerReceiver(receiver, filter);
            }
            adapter.startDiscovery();
        }
    }

    @RequiresApi(api = 18)
    private void startLegacyScan() {
        if (this.legacyCallback == null) {

            //接收到Ble广播时的回调
            this.legacyCallback = new BluetoothAdapter.LeScanCallback() {
                public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
                    // Always 17 bytes: bytes 7 to 23 of the raw record are copied only when the
                    // record is longer than 25 bytes, otherwise the array stays all zero. The
                    // third argument is the byte at index 5 of the record, sign-extended, so 0xC5
                    // arrives as -59.
                    byte[] manufacturerData = new byte[17];
                    if (scanRecord.length > 25) {
                        System.arraycopy(scanRecord,7, manufacturerData, 0, manufacturerData.length);
                    }
                    BleScanner.this.onDeviceFound(bluetoothDevice, manufacturerData, scanRecord[5]);
                }
            };
        }
        this.adapter.startLeScan(this.legacyCallback);
    }

    public boolean isScanning() {
        return this.scanning;
    }

    public void startScan() {
        startScan(scanTimeout);
    }

    public void setUseFilteredScan(boolean useFilteredScan) {
        this.useFilteredScan = useFilteredScan;
    }

    /**
     * Uses the default 10-second timeout; a startScan, stopScan or clearTargets before the delay
     * ends cancels it.
     */
    public void restartScanAfter(int delay) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                BleScanner.this.startScan();
            }
        }, delay);
    }

    /**
     * Rejects null, the same instance and any target whose name contains a held target's name or
     * whose address equals a held one ignoring case. ScanTarget keeps Object's equals, so contains
     * compares identity. Example: with "BCL" held, a target named "BCL-01" is dropped, while
     * targets with neither name nor address are never dropped by that check.
     */
    public void addTarget(ScanTarget target) {
        if (target != null && !this.targets.contains(target)) {
            for (ScanTarget existing : this.targets) {
                if (existing.matchesNameOrAddress(target.getTargetName(), target.getTargetAddress())) {
                    return;
                }
            }
            this.targets.add(target);
            Logger.debug(this.tag, "addTarget:" + target.toString());
        }
    }

    /**
     * Clears pending handler tasks and the flag first, then stops at most one path, checked in the
     * order LE scanner, discovery receiver, legacy callback. Passing false skips onCancel.
     */
    public void stopScan(boolean notifyListener) {
        this.handler.removeCallbacksAndMessages(null);
        this.scanning = false;
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        // With no adapter or with Bluetooth off no scan runs any more: the scanner and receiver
        // held are only let go, and the listener is still notified.
        if (this.adapter == null || !this.adapter.isEnabled()) {
            this.leScanner = null;
            if (this.receiver != null) {
                this.context.unregisterReceiver(this.receiver);
                this.receiver = null;
            }
        } else if (this.leScanner != null) {
            Logger.debug(this.tag, "--------------stopLEScan++++++++++++++++++++++");
            this.leScanner.stopScan(this.scanCallback);
            this.leScanner = null;
        } else if (this.receiver != null) {
            Logger.debug(this.tag, "--------------cancelDiscovery++++++++++++++++++++++");
            this.adapter.cancelDiscovery();
            this.context.unregisterReceiver(this.receiver);
            this.receiver = null;
        } else if (this.legacyCallback != null) {
            Logger.debug(this.tag, "--------------stopLEScan19++++++++++++++++++++++");
            this.adapter.stopLeScan(this.legacyCallback);
            this.legacyCallback = null;
        }
        if (notifyListener) {
            this.listener.onCancel();
        }
    }

    /**
     * Also drops pending tasks, including a running scan's timeout, so that scan continues until
     * stopScan and onDeviceFound then reports every device the scan delivers.
     */
    public void clearTargets() {
        this.targets.clear();
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * When it runs, the delayed start clears any other pending task, including an earlier timeout.
     */
    public void startScanDelayed(int delay, final int timeout) {
        this.handler.postDelayed(new Runnable() {
            public void run() {
                BleScanner.this.startScan(timeout);
            }
        }, delay);
    }

    /**
     * No adapter calls onReady and a disabled adapter calls onTimeout, and neither starts a scan
     * or a timeout. Otherwise scanning is set and onConnected fires before the path starts.
     */
    public void startScan(final int timeout) {
        this.handler.removeCallbacksAndMessages(null);
        if (this.adapter == null) {
            this.adapter = BluetoothAdapter.getDefaultAdapter();
        }
        if (this.adapter == null) {
            this.listener.onReady();
        } else if (!this.adapter.isEnabled()) {
            this.listener.onTimeout();
        } else {
            this.scanning = true;
            this.listener.onConnected();
            scanStartTime = System.currentTimeMillis();
            // API 23 and up with filtering takes the filtered scan; below 19 or with filtering
            // off, classic discovery; 19 to 22 with filtering, the legacy scan. Example: API 21
            // with filtering on uses startLegacyScan, and API 30 with it off uses
            // startClassicDiscovery.
            if (Build.VERSION.SDK_INT >= sdkMarshmallow && this.useFilteredScan) {
                startModernScan();
            } else if (Build.VERSION.SDK_INT < 19 || !this.useFilteredScan) {
                startClassicDiscovery();
            } else {
                startLegacyScan();
            }
            // A timeout of zero or less leaves the scan running until stopScan.
            if (timeout > 0) {
                this.handler.postDelayed(this.stopScanTask, timeout);
            }
        }
    }

    /**
     * Returns true when the device went to onMessage. With no targets any non-null device is
     * reported; otherwise the first matching target decides, and the same device is reported again
     * on each later call.
     */
    public boolean onDeviceFound(BluetoothDevice bluetoothDevice, byte[] scanRecord, int rssi) {
        if (bluetoothDevice == null) {
            return false;
        }
        Logger.info(this.tag, "foundDevice：" + bluetoothDevice.getName() + "-->addr:" + bluetoothDevice.getAddress());
        if (this.targets.isEmpty()) {
            DeviceInfo deviceInfo = new DeviceInfo(bluetoothDevice);
            deviceInfo.setScanRecord(scanRecord);
            deviceInfo.setRssi(rssi);
            this.listener.onMessage(deviceInfo);
            return true;
        }
        for (ScanTarget target : this.targets) {
            if (target.matches(bluetoothDevice.getName(), bluetoothDevice.getAddress(), scanRecord)) {
                DeviceInfo deviceInfo = new DeviceInfo(bluetoothDevice);
                deviceInfo.setScanRecord(scanRecord);
                deviceInfo.setRssi(rssi);
                Logger.info(this.tag, "foundDevice  目标设备！扫描用时：" + (System.currentTimeMillis() - this.scanStartTime));
                this.listener.onMessage(deviceInfo);
                return true;
            }
        }
        // 表明没有找到目标设备
        return false;
    }
}
