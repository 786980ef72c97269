/*
 * Drives one Bluetooth lock through scanning, connecting, logging in and open, close or status
 * commands, and reports each outcome as a BleMessage on a shared ResponseBus. Each public call
 * first subscribes a one-shot observer that waits for its own "what" code, then starts the work;
 * results come back later from the scanner listener or the connection's characteristic listener.
 * setConfig must run before scanDevice or connect, since both read config. connect can only
 * succeed after a scan has stored targetDevice, and commands need a connection whose status is 2.
 * The flags scanning, connected and connecting, plus targetDevice, connection and the static
 * lockClosed, are the state these paths share.
 */
package com.lorvoza.bcl_ble_flutter;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.lorvoza.bcl_ble_flutter.command.BaseCommand;
import com.lorvoza.bcl_ble_flutter.command.DeviceFactory;
import com.lorvoza.bcl_ble_flutter.device.BleConnection;
import com.lorvoza.bcl_ble_flutter.device.BleListener;
import com.lorvoza.bcl_ble_flutter.device.AddressFormatter;
import com.lorvoza.bcl_ble_flutter.device.CharacteristicListener;
import com.lorvoza.bcl_ble_flutter.lock.protocol.LockCommand;
import com.lorvoza.bcl_ble_flutter.model2.BaseRecord;
import com.lorvoza.bcl_ble_flutter.model2.KeyRecord;
import com.lorvoza.bcl_ble_flutter.model2.RangeRecord;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.BleScanner;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.DeviceInfo;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.ScanTarget;
import com.lorvoza.bcl_ble_flutter.bus.ResponseBus;

import io.reactivex.observers.DisposableObserver;

/**
 * Message "what" codes: 0 scan, 1 stop scan, 2 connect, 3 disconnect, 4 command result.
 * Result values: 1 success, 2 failure.
 */
@SuppressLint("LongLogTag")
public class BleLockController {
    private final String tag = BleLockController.class.getSimpleName();
    Context context;
    /**
     * Static, so every controller instance shares it; a lock-status reply sets it, and each
     * successful open or close reply flips it.
     */
    public static boolean lockClosed = true;
    private BleScanner scanner;
    private BleConnection connection;
    /**
     * Set by the scan listener from the first matching advert, and cleared only by scanDevice;
     * while it is set, later adverts are ignored.
     */
    private BluetoothDevice targetDevice;
    private BleDeviceInfo config;
    /**
     * The no-argument Handler binds to the Looper of the thread that builds the controller, so
     * delayed connects run there; closeDevice and connectDelayed cancel anything still pending.
     */
    private Handler handler = new Handler();
    public boolean scanning = false;
    public boolean connected = false;
    public boolean connecting = false;
    /**
     * The only route for results: operations post BleMessages here and the observers subscribed by
     * scanDevice, connect, sendCommand, stopScan and disconnect pick out their own "what" codes.
     */
    ResponseBus responseBus;
    public BleLockController(Context context) {
        this.context = context;
        // Field initializers run before the constructor body, so scanCallback is already assigned
        // when it is handed to the scanner.
        if (scanner == null) {
            scanner = new BleScanner(context, scanCallback);
        }
        responseBus = new ResponseBus();
    }
    /*准备重连*/
    @SuppressLint("MissingPermission")
    private void connectDirect(int delay) {
        if (targetDevice == null) {
            Log.e(tag, "蓝牙设备不存在，等待扫描到再连接。。。");
            postError(2, "蓝牙设备不存在，请先扫描~~~");
            return;
        }
        // A second connect to the same device while connected or connecting is refused with a what
        // 2 failure, which the connect observer reports and then disposes.
        if (connection != null && connection.isTarget(targetDevice) && (connected || connecting)) {
            Log.e(tag, "目标设备已连接或者连接中，跳过连接步骤");
            postError(2, "目标设备已连接或者连接中~~~");
        } else {
            Log.e(tag, "不扫描 直接连接:" + targetDevice.getAddress() + "--要连接的锁具名称:");
            connectDelayed(delay);
        }
    }

    /**
     * extraValue becomes 1 and is reported as connectStatus on the what 2 message. connected stays
     * true until closeDevice, so a second connect to this device is refused by connectDirect.
     */
    private void onConnectSuccess() {
        /*连接成功后*/
        connected = true;
        config.extraValue = 1;
        BleMessage response = new BleMessage(2);
        response.resultValue = 1;
        response.text = "连接成功~~~";
        response.connectStatus = config.extraValue;
        responseBus.post(response);
    }

    private void startConnect() {
        Log.e(tag, "try2ConnectDevice start clean ");
        // Tears down any earlier connection and pending delayed runs first; this also leaves both
        // connecting and connected false for the new attempt.
        closeDevice();
        BluetoothDevice device = targetDevice;
        if (device == null) {
            return;
        }
        Log.e(tag, "try2ConnectDevice  " + device.getName());

        // The connection class is picked from config.deviceType; a type the factory does not know
        // yields null and a what 2 failure.
        connection = DeviceFactory.createDeviceByLockType(context,
                DeviceFactory.toLockType(config.deviceType), device);
        if (connection == null) {
            postError(2, "未知设备，无法连接~~~");
            return;
        }
        connection.setRetryCount(3000);
        connection.connect(true, Integer.MAX_VALUE);
        connected = false;
        // Replies are matched on the command string the request was tagged with, and each is
        // turned into a what 2 or what 4 message.
        connection.setCharacteristicListener(new CharacteristicListener() {
            @Override
            public void onError(int code) {
                Log.e(tag, "startConnect onError:" + code);
                String msg = "connect_fail" + code;
                // disconnect posts a what 3 success before the what 2 failure below, so a connect
                // observer still sees the failure.
                disconnect(null);
                postError(2, msg);
            }

            @Override
            public void onStateChanged(int state) {
                // State 2 stops the scan. State 0 goes through disconnect(null), which also
                // posts a what 3 message.
                if (state == 2) {
                    Log.e(tag, "onConnectStatus  " + device.getName());
                    /*连接成功关闭扫描*/
                    scanner.stopScan(false);
                    scanning = false;
                    Log.e(tag, "连接成功关闭扫描： " + device.getName());
                } else if (state == 0) {
                    /*连接断开*/
                    disconnect(null);
                }
            }

            @Override
            public void onCharacteristicChanged(String command, BaseRecord rec) {
                Log.e(tag, "onCommandResult:" + command);
                if (!TextUtils.isEmpty(command)) {
                    BleMessage response = new BleMessage(4);
                    if ("sendConnect".equals(command)) {    // 获取锁具连接结果
                        Log.e(tag, "接收到锁具connect 指令 ");
                        // Handshake for the legacy module: the received key is sent back, then
                        // login is sent tagged "loginBle", whose reply is handled further down.
                        if (DeviceFactory.isLegacyModuleId(config.deviceType)) {
                            connection.getCommand().sendEncryptedBytes(((KeyRecord) rec).getKey(), "sendConnect");
                            Log.e(tag, "login masterId:" + config.masterId);
                            connection.getCommand().login(config.masterId, config.password, "loginBle");
                        }
                    } else if ("sendGetLockStatus".equalsIgnoreCase(command)) {
                        // Command 1 is the code sendCommand uses for lock status. Offset 1 or 2
                        // means open (openCloseStatus 1); any other offset, e.g. 0, sets
                        // lockClosed true and openCloseStatus 3. A record that is not a
                        // RangeRecord posts nothing, so the waiting observer stays subscribed.
                        response.command = 1;
                        response.resultValue = 1;
                        if (rec instanceof RangeRecord) {
                            RangeRecord record = (RangeRecord) rec;
                            int offset = record.getOffset();
                            Log.e(tag, "getLockStatus:" + offset);
                            if (offset == 1 || offset == 2) {
                                lockClosed = false;
                                response.openCloseStatus = 1;
                            } else {
                                lockClosed = true;
                                response.openCloseStatus = 3;
                            }
                            responseBus.post(response);
                        }
                    } else if ("sendUnlock".equals(command)) {
                        if (rec.isEnabled()) {
                            // Command 4 is set for both open and close; sendCommand's observer
                            // replaces it with the code the caller asked for before reporting.
                            response.command = 4;
                            response.resultValue = 1;
                            Log.e(tag, "开关锁成功");
                            lockClosed = !lockClosed;
                        } else {
                            Log.e(tag, "开关锁失败");
                            response.command = 4;
                            response.resultValue = 2;
                            response.text = "指令返回开关锁失败";
                            // On failure the link is dropped first, so a what 3 message goes out
                            // before this what 4 failure.
                            disconnect(null);
                        }
                        responseBus.post(response);
                    } else if (command.equals("loginBle")) {
                        if (rec.isEnabled()) {
                            Log.e(tag, "loginBle success");
                            // The status request goes out before the what 2 success is posted; its
                            // reply arrives later as a what 4 message with command 1.
                            getProtocol().sendCommand("sendGetLockStatus");
                            onConnectSuccess();
                        } else {
                            Log.e(tag, "loginBle fail");
                            // disconnect calls closeDevice again, which does nothing more once
                            // connection is null; the bus then gets a what 3 success followed by
                            // the what 2 login failure.
                            closeDevice();
                            disconnect(null);
                            postError(2, "蓝牙登录失败~~~");
                        }
                    } else if ("enableSender".equals(command)) {
                        Log.e(tag, "牧科连接成功notify成功--------   ");
                        // This module family reports a connection once notifications are enabled,
                        // with no login step, and the scan is stopped here rather than in
                        // onStateChanged.
                        connection.connect(false, 0);
                        /*连接成功关闭扫描*/
                        scanner.stopScan(false);
                        onConnectSuccess();
                    } else if ("sendOpenLock".equals(command) || "sendCloseLock".equals(command)) {
                        Log.e(tag, "牧科开锁结果--------  ");
                        // A null record counts as a failure here, unlike the "sendUnlock" branch,
                        // which calls isEnabled directly.
                        if (rec != null && rec.isEnabled()) {
                            response.command = 4;
                            response.resultValue = 1;
                            lockClosed = !lockClosed;
                        } else {
                            response.command = 4;
                            response.resultValue = 2;
                            response.text = "指令返回开关锁失败";
                            disconnect(null);
                        }
                        responseBus.post(response);
                    }
                }
            }
        });
    }

    /**
     * Scanner events: onConnected and onDisconnected only set the scanning flag, while onReady,
     * onTimeout and onError report what 0 failures to scanDevice's observer.
     */
    private BleListener scanCallback = new BleListener() {

        @Override
        public void onConnected() {
            Log.e(tag, "蓝牙通知开始扫描--------");
            scanning = true;
        }

        @Override
        public void onDisconnected() {
            scanning = false;
        }

        @Override
        public void onReady() {
            postError(0, "设备不支持蓝牙!");
        }

        @Override
        public void onTimeout() {
            Log.e(tag, "蓝牙未打开 需要打开蓝牙！");
            postError(0, "蓝牙未打开 需要打开蓝牙!");
        }

        @Override
        public void onCancel() {
            Log.e(tag, "onScanStopped ----:");
            scanning = false;
            // A connection status of 1 is taken as still connecting, so stopping the scan is not
            // reported as an error.
            if (connection != null && connection.getStatus() == 1) {
                Log.e(tag, "还在连接中，继续扫描");
            } else if (targetDevice == null) {
                // Reported only when nothing was matched; after a match, stopping the scan posts
                // nothing.
                postError(0, "未扫描到目标设备!");
            }
        }

        @Override
        public void onError(String error) {
            scanning = false;
            postError(0, error);
        }

        @SuppressLint("MissingPermission")
        @Override
        public void onMessage(DeviceInfo deviceInfo) {
            if (targetDevice != null) return;
            Log.e(tag, "扫描到 设备:" + deviceInfo.getAddress());
            // An empty config.mac means discovery: every advert is posted, and scanDevice's
            // observer disposes only when a message has its active flag set, so it can report
            // several devices.
            if (TextUtils.isEmpty(config.mac)) {
                BleMessage response = new BleMessage(0, false);
                response.resultValue = 1;
                response.peripheralName = deviceInfo.getName();
                response.mac = deviceInfo.getAddress();
                response.deviceType = BleDeviceInfo.parseDeviceType(config.deviceType);
                responseBus.post(response);
            } else {
                // Both address arguments are config.mac; a match is stored as targetDevice only
                // when no connect is under way.
                if (deviceInfo.matches(null, config.mac, config.mac)) {
                    if (!connecting) {
                        Log.e(tag, "onDeviceFound-->要开始连接设备 addr:" + deviceInfo.getAddress());
                        /*赋值准备连接*/
                        targetDevice = deviceInfo.getDevice();
                        BleMessage response = new BleMessage(0);
                        response.resultValue = 1;
                        response.peripheralName = deviceInfo.getName();
                        response.mac = deviceInfo.getAddress();
                        response.deviceType = BleDeviceInfo.parseDeviceType(config.deviceType);
                        responseBus.post(response);
                    }
                }
            }
        }
    };

    public void scanDevice(SuccessCallback success, ErrorCallback error) {
        if (success != null && error != null) {
            // Subscribed before the scan starts so the first result is not missed; without both
            // callbacks no observer is added, but the scan still runs.
            responseBus.subscribe(new DisposableObserver<BleMessage>() {
                @Override
                public void onNext(BleMessage message) {
                    if (message.what == 0) {
                        if (message.resultValue == 1) {
                            success.onSuccess(message.toMap());
                        } else {
                            error.onError("1", message.text);
                        }
                        if (message.active) {
                            dispose();
                        }
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable throwable) {}
            });
        }
        /*启动扫描设备*/
        scanner.stopScan(false);
        // Clearing the target lets onMessage accept a fresh match from this scan.
        targetDevice = null;
        Log.e(tag, "begin scan moduleId:" + config.deviceType + "  deviceAddress:" + config.mac);
        Log.e(tag, "锁具需要蓝牙扫描，准备调用扫描：" + config.mac);
        // startScan only logs this delay; the scanner restart always waits a fixed 1000.
        startScan(1000);
    }

    public void setConfig(BleDeviceInfo config) {
        // Must be called before scanDevice, connect or sendCommand, since they read deviceType,
        // mac, masterId and password from it.
        this.config = config;
    }

    public void connect(SuccessCallback success, ErrorCallback error) {
        if (success != null && error != null) {
            responseBus.subscribe(new DisposableObserver<BleMessage>() {
                @Override
                public void onNext(BleMessage message) {
                    if (message.what == 2) {
                        if (message.resultValue == 1) {
                            success.onSuccess(message.toMap());
                        } else {
                            error.onError("1", message.text);
                        }
                        // Disposes after the first what 2 message, success or failure, so each
                        // connect call reports exactly once.
                        dispose();
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable throwable) {}
            });
        }
        connectDirect(1000);
    }

    @SuppressLint("MissingPermission")
    private void startScan(int delay) {
        // Calling it during a scan does nothing, so the second call in connectDelayed is harmless
        // while the first scan is running.
        if (scanner.isScanning()) {
            Log.e(tag, "蓝牙已经在扫描了，放弃扫描");
        } else {
            Log.e(tag, delay + " ms后 bleBeginScan ");
            scanner.clearTargets();
            scanning = true;
            // Targets depend on the module family; a type in neither family gets no target before
            // the restart.
            if (DeviceFactory.isNewModuleId(config.deviceType)) {
                scanner.addTarget(new ScanTarget(89, config.mac));
            } else if (DeviceFactory.isLegacyModuleId(config.deviceType)) {
                scanner.addTarget(new ScanTarget(null, config.mac, AddressFormatter.DEFAULT));
            }
            scanner.restartScanAfter(1000);
        }
    }

    public void connectDelayed(int delay) {
        // Drops any earlier pending connect so that only the latest delayed run happens.
        handler.removeCallbacksAndMessages(null);
        startScan(0);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Checked when the delay runs, so a device found during the delay still counts.
                if (targetDevice == null) {
                    postError(2, "没有找到蓝牙设备，请先扫描~~~");
                    return;
                }
                if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
                    Log.e(tag, "蓝牙未开启，放弃连接");
                    postError(2, "蓝牙未开启，放弃连接~~~");
                    return;
                }
                Log.e(tag, "准备开始连接!!!");
                // Set just before startConnect, whose closeDevice call clears it again.
                connecting = true;
                startScan(0);
                startConnect();
            }
        }, delay);
    }

    @SuppressLint("MissingPermission")
    private void closeDevice() {
        // Cancels a pending connectDelayed run, so disconnect also aborts a connect that has not
        // started yet.
        handler.removeCallbacksAndMessages(null);
        if (connection != null) {
            connection.getCommand().close();
            connection.setAutoConnect(false);
            // With the reference gone, getProtocol returns null and sendCommand reports the device
            // as not connected.
            connection = null;
        }
        connecting = false;
        connected = false;
        Log.e(tag, "clean 关闭设备:");
    }


    public void sendCommand(int command, SuccessCallback success, ErrorCallback error) {
        if (success != null && error != null) {
            responseBus.subscribe(new DisposableObserver<BleMessage>() {
                @Override
                public void onNext(BleMessage message) {
                    // Filters what 4 messages down to replies for this request; it disposes after
                    // the first one.
                    if (message.what == 4 && message.matchesCommand(command)) {
                        Log.e("test", "sendCommand command :" + command);
                        // Rewritten so the caller sees the code it sent, e.g. 2 for open, rather
                        // than the 4 set by the reply handler.
                        message.command = command;
                        if (message.resultValue == 1) {
                            success.onSuccess(message.toMap());
                        } else {
                            error.onError("1", message.text);
                        }
                        dispose();
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable throwable) {}
            });
        }
        // status 2: connected
        if (connection == null || connection.getStatus() != 2) {
            // The observer subscribed above receives this failure, so an unconnected call still
            // ends in the error callback.
            BleMessage response = new BleMessage(4);
            response.command = command;
            response.resultValue = 2;
            response.text = "设备未连接!";
            responseBus.post(response);
            return;
        }
        switch (command) {
            case 0: // connection status
                // Code 0 answers from local state alone; reaching here already means the
                // connection status is 2.
                BleMessage response = new BleMessage(4);
                response.command = command;
                response.resultValue = 1;
                responseBus.post(response);
                break;
            case 1: // lock status
                // The reply comes back through the "sendGetLockStatus" branch as a what 4 message
                // with command 1.
                getProtocol().sendCommand("sendGetLockStatus");
                break;
            case 2: // open lock
                unlock(true);
                break;
            case 3: // close lock
                unlock(false);
                break;
            default:
                BleMessage bleMessage = new BleMessage(4);
                bleMessage.command = command;
                bleMessage.resultValue = 2;
                bleMessage.text = "指令暂未支持!";
                responseBus.post(bleMessage);
                break;
        }
    }

    public void stopScan(SuccessCallback success) {
        if (success != null) {
            responseBus.subscribe(new DisposableObserver<BleMessage>() {
                @Override
                public void onNext(BleMessage message) {
                    if (message.what == 1) {
                        if (message.resultValue == 1) {
                            // Unlike the other operations, the callback receives the message text
                            // rather than a map.
                            success.onSuccess(message.getText());
                        }
                        dispose();
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable throwable) {}
            });
        }
        // The what 1 success is posted right after the stop request, without waiting for the
        // scanner to confirm it.
        scanner.stopScan(false);
        BleMessage message = new BleMessage(1);
        message.resultValue = 1;
        message.text = "停止扫描over~";
        responseBus.post(message);
    }

    public BaseCommand getProtocol() {
        // Null whenever no connection is open, e.g. after closeDevice.
        if (connection != null) {
            return connection.getCommand();
        } else {
            return null;
        }

    }

    private void unlock(boolean open) {
        // Open maps to device code 1 and close to 3, e.g. sendCommand(3) sends switchLock(3,
        // "sendUnlock") on a legacy module.
        int cmd = 1;
        if (!open) {
            cmd = 3;
        }
        Log.e(tag, " 准备开锁");
        // A type in neither family sends nothing, so the sendCommand observer waits with no reply.
        if (DeviceFactory.isLegacyModuleId(config.deviceType)) {
            connection.getCommand().switchLock(cmd, "sendUnlock");
        } else if (DeviceFactory.isNewModuleId(config.deviceType)) {
            // Assumes the new module connection's command is a LockCommand.
            LockCommand command = (LockCommand) connection.getCommand();
            command.controlLock(cmd, config.password);
        }
    }

    /**
     * Always a failure, carrying msg as its text.
     */
    private void postError(int what, String msg) {
        // Callers use what 0 for scan errors and what 2 for connect errors, so it reaches the
        // matching observer.
        BleMessage response = new BleMessage(what);
        response.resultValue = 2;
        response.text = msg;
        responseBus.post(response);
    }

    /**
     * Also called internally on connection errors, failed login and failed lock replies, so a
     * pending disconnect observer fires in those cases too.
     */
    public void disconnect(SuccessCallback success) {
        if (success != null) {
            responseBus.subscribe(new DisposableObserver<BleMessage>() {
                @Override
                public void onNext(BleMessage message) {
                    if (message.what == 3) {
                        if (message.resultValue == 1) {
                            success.onSuccess(message.toMap());
                        }
                        dispose();
                    }
                }

                @Override
                public void onComplete() {}

                @Override
                public void onError(Throwable throwable) {}
            });
        }
        /*停止扫描设备*/
        scanner.stopScan(false);
        /*断开连接设备*/
        closeDevice();
        /*断开连接状态变化回调*/
        BleMessage response = new BleMessage(3);
        response.resultValue = 1;
        response.text = "断开连接ok~";
        response.connectStatus = 0;
        // Always reports success with connectStatus 0, even when no connection was open.
        responseBus.post(response);
    }

    public void release() {
        // Runs before the bus is cleared so that its what 3 message can still reach subscribers.
        disconnect(null);
        if (responseBus != null) {
            responseBus.clear();
            responseBus = null;
        }
    }

    @FunctionalInterface
    interface SuccessCallback {
        /**
         * Receives the map from BleMessage.toMap for most operations, but a String from stopScan.
         */
        void onSuccess(Object result);
    }
}
