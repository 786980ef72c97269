/*
 * Robolectric tests that drive BleFlutterPlugin through FlutterHost, which records each method
 * answer and each event as one text line, channel name first. StandInLock switches the adapter and
 * puts locks in range, so scans and commands get replies. Each test gets a fresh activity and
 * plugin. The main looper must be pumped or idled before posted work runs.
 */
package com.lorvoza.bcl_ble_flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.lorvoza.bcl_ble_flutter.bus.ResponseBus;
import com.lorvoza.bcl_ble_flutter.device.BleListener;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.BleScanner;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.DeviceInfo;
import com.lorvoza.bcl_ble_flutter.sdk.ble.scan.ScanTarget;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import host.FlutterHost;
import io.reactivex.observers.DisposableObserver;
import lock.StandInLock;

@RunWith(RobolectricTestRunner.class)
public class BleFlutterPluginTest {
    /**
     * M is the method channel and also the prefix of the event channels for scans, connections and
     * commands.
     */
    private static final String M = "bcl_ble_flutter", SCAN = M + "/event/scan", CONNECT = M + "/event/connect",
            CMD = M + "/event/cmd";
    /**
     * These are the four permissions the plugin requests together when asked for Bluetooth access.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT};
    private Activity activity;
    private FlutterHost host;
    private final BleFlutterPlugin plugin = new BleFlutterPlugin();

    @Before
    public void attach() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity);
        host.attach(plugin);
    }

    /**
     * Pumps the main looper once, then returns the newest host line, or null when the call has not
     * answered yet.
     */
    private String call(String method, Object arguments) {
        int before = host.lines.size();
        host.method(M, method, arguments);
        host.pump(0);
        return host.lines.size() > before ? host.last() : null;
    }

    /**
     * Waits up to ms for a new line and returns the first one added, so lines that come after it
     * cannot hide it.
     */
    private String listen(String channel, String json, long ms) {
        int before = host.lines.size();
        host.listen(channel, FlutterHost.parse(json));
        host.awaitLines(before + 1, ms);
        return host.lines.size() > before ? host.lines.get(before) : null;
    }

    /**
     * Builds a command event for a deviceType 2 lock; operation 4 selects the command path.
     */
    private String cmd(String mac, int command, String pwd) {
        return listen(CMD, "{\"deviceType\":2,\"mac\":\"" + mac + "\",\"pwd\":\"" + pwd
                + "\",\"operation\":4,\"command\":" + command + "}", 2000);
    }

    @Test
    public void serviceStatusWaitsForThePermissionsAndAnswersTheAdapterState() {
        // Group 3 reads 0 before any permission is granted, and the answer comes at once.
        assertEquals(M + " checkPermissionStatus -> success 0", call("checkPermissionStatus", 3));
        // No answer yet: the call waits for the permission dialog, which is requested with request
        // code 24.
        assertEquals(null, call("checkBleServiceStatus", null));
        assertEquals(24, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Arrays.asList(PERMISSIONS),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        // Denying the permissions answers the pending call with the permission error.
        host.answerPermissions(false);
        assertEquals(M + " checkBleServiceStatus -> error PermissionHandler.PermissionManager 未获取到蓝牙权限", host.last());

        call("checkBleServiceStatus", null);
        // Granting them while Bluetooth is off answers 0.
        host.answerPermissions(true);
        assertEquals(M + " checkBleServiceStatus -> success 0", host.last());
        // The group is also accepted as the string "3", and now reads 1 for granted.
        assertEquals(M + " checkPermissionStatus -> success 1", call("checkPermissionStatus", "3"));
        StandInLock.radio(activity, true);
        // Adapter states are 0 for off, 1 for on and 2 for Bluetooth not supported.
        assertEquals(M + " checkBleServiceStatus -> success 1", call("checkBleServiceStatus", null));
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        assertEquals(M + " checkBleServiceStatus -> success 2", call("checkBleServiceStatus", null));

        // Without an activity the call fails at once instead of asking.
        plugin.onDetachedFromActivity();
        assertEquals(M + " checkBleServiceStatus -> error PermissionHandler.PermissionManager Unable to detect "
                + "current Android Activity.", call("checkBleServiceStatus", null));
    }

    @Test
    public void requestOpenBlePromptsAndAnswersWhenTheAdapterIsOn() {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // No answer at first; the plugin starts the system enable prompt and waits for the adapter
        // to turn on.
        assertEquals(null, call("requestOpenBle", null));
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_ON));
        // A TURNING_ON broadcast does not count as on, so there is still no answer.
        host.pump(0);
        assertTrue(host.lines.isEmpty());
        StandInLock.radio(activity, true);
        host.pump(0);
        assertEquals(Arrays.asList(M + " requestOpenBle -> success 1"), host.lines);
        // The request was already answered, so turning the adapter off and on again sends no
        // second answer.
        StandInLock.radio(activity, false);
        StandInLock.radio(activity, true);
        host.pump(0);
        assertEquals(1, host.lines.size());
        // With the adapter already on, the call answers at once without prompting.
        assertEquals(M + " requestOpenBle -> success 1", call("requestOpenBle", null));
    }

    @Test
    public void otherMethods() {
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.ACCESS_COARSE_LOCATION, true);
        // The rationale flag set for coarse location shows through group 3 but not through group
        // 30.
        assertEquals(M + " shouldShowRequestPermissionRationale -> success true",
                call("shouldShowRequestPermissionRationale", 3));
        assertEquals(M + " shouldShowRequestPermissionRationale -> success false",
                call("shouldShowRequestPermissionRationale", 30));
        // An unknown group is an error, not a status.
        assertEquals(M + " checkPermissionStatus -> error PermissionHandler.PermissionManager Unknown permission "
                + "group: 99", call("checkPermissionStatus", 99));
        assertEquals(M + " openAppSettings -> success true", call("openAppSettings", null));
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings page opens for this app's own package.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
        assertEquals(M + " scanStop -> success \"停止扫描over~\"", call("scanStop", null));
        assertEquals(M + " setUUID -> success null", call("setUUID", "x"));
        assertEquals(M + " nope -> notImplemented", call("nope", null));
        // The listen channel reports the connection state as soon as it is listened to, so 0 ms is
        // enough.
        assertEquals(M + "/event/listen event {\"connected\":false}", listen(M + "/event/listen", "{}", 0));
    }

    @Test
    public void scanFindsTheLockAskedForOrEveryLockAndFailsWithBluetoothOffOrNothingFound() {
        // With Bluetooth off, the scan fails before it searches.
        assertEquals(SCAN + " error 1 蓝牙未打开 需要打开蓝牙!", listen(SCAN, "{\"deviceType\":2,\"mac\":\"\"}", 2000));
        StandInLock.radio(activity, true);
        // One lock advertises its MAC with colons and the other without; both come back without
        // colons.
        new StandInLock(StandInLock.NEW, "C1:A2:B3:C4:D5:E6", "123456").inRange();
        new StandInLock(StandInLock.NEW, "D1A2B3C4D5E6", "123456").inRange();
        host.lines.clear();
        assertEquals(SCAN + " event {\"deviceType\":2,\"peripheralName\":\"LOCK-D5E6\",\"mac\":\"D1A2B3C4D5E6\"}",
                listen(SCAN, "{\"deviceType\":2,\"mac\":\"D1A2B3C4D5E6\"}", 2000));
        // Further pumping adds no line, because only the lock asked for is reported, and only
        // once.
        host.pump(200);
        assertEquals(1, host.lines.size());
        host.listen(SCAN, FlutterHost.parse("{\"deviceType\":2,\"mac\":\"E1A2B3C4D5E6\"}"));
        // No lock has this MAC, so the scan's timeout, which passes within 11 seconds of idling,
        // ends it with the not-found error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals(SCAN + " error 1 未扫描到目标设备!", host.last());

        host.lines.clear();
        // An empty MAC reports every lock in range; their order is not fixed, so the lines are
        // sorted before comparing.
        host.listen(SCAN, FlutterHost.parse("{\"deviceType\":2,\"mac\":\"\"}"));
        host.awaitLines(2, 2000);
        List<String> found = new ArrayList<>(host.lines);
        found.sort(null);
        assertEquals(Arrays.asList(
                SCAN + " event {\"deviceType\":2,\"peripheralName\":\"LOCK-D5E6\",\"mac\":\"C1A2B3C4D5E6\"}",
                SCAN + " event {\"deviceType\":2,\"peripheralName\":\"LOCK-D5E6\",\"mac\":\"D1A2B3C4D5E6\"}"), found);
    }

    @Test
    public void newFamilyLockConnectsOpensClosesRefusesAndDisconnects() {
        String mac = "C1A2B3C4D5E6";
        // Connecting fails before a scan has found the device.
        assertEquals(CONNECT + " error 1 蓝牙设备不存在，请先扫描~~~",
                listen(CONNECT, "{\"deviceType\":2,\"mac\":\"" + mac + "\",\"operation\":2}", 100));
        // Commands fail before there is a connection.
        assertEquals(CMD + " error 1 设备未连接!", cmd(mac, 0, ""));
        StandInLock.radio(activity, true);
        StandInLock lock = new StandInLock(StandInLock.NEW, mac, "123456");
        lock.inRange();
        listen(SCAN, "{\"deviceType\":2,\"mac\":\"" + mac + "\"}", 2000);
        // Operation 2 connects and reports connectStatus 1; a second connect is refused while the
        // first connection holds.
        assertEquals(CONNECT + " event {\"connectStatus\":1}",
                listen(CONNECT, "{\"deviceType\":2,\"mac\":\"" + mac + "\",\"operation\":2}", 3000));
        assertEquals(CONNECT + " error 1 目标设备已连接或者连接中~~~",
                listen(CONNECT, "{\"deviceType\":2,\"mac\":\"" + mac + "\",\"operation\":2}", 3000));
        // Command 0 needs no password; command 2 opens and command 3 closes with the right
        // password, each reported with resultValue 1.
        assertEquals(CMD + " event {\"resultValue\":1,\"command\":0}", cmd(mac, 0, ""));
        assertEquals(CMD + " event {\"resultValue\":1,\"command\":2}", cmd(mac, 2, "123456"));
        assertTrue(lock.open);
        // Command 5 is refused as unsupported, and the connection stays up.
        assertEquals(CMD + " error 1 指令暂未支持!", cmd(mac, 5, ""));
        assertEquals(CMD + " event {\"resultValue\":1,\"command\":3}", cmd(mac, 3, "123456"));
        assertFalse(lock.open);
        // A wrong password fails, leaves the lock closed and ends the connection, so the next
        // command finds no device connected.
        assertEquals(CMD + " error 1 指令返回开关锁失败", cmd(mac, 2, "654321"));
        assertFalse(lock.open);
        assertEquals(CMD + " error 1 设备未连接!", cmd(mac, 0, ""));
        // Operation 3 disconnects and reports connectStatus 0.
        assertEquals(CONNECT + " event {\"connectStatus\":0}",
                listen(CONNECT, "{\"deviceType\":2,\"mac\":\"" + mac + "\",\"operation\":3}", 0));
    }

    @Test
    public void scannerStartsAgainAfterBluetoothWasOffAtItsStopOrTheSystemRefusedTheScan() {
        // The proxy listener records each callback's name and first argument, using the address
        // when the argument is a DeviceInfo.
        List<String> heard = new ArrayList<>();
        BleScanner scanner = new BleScanner(activity, (BleListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{BleListener.class}, (proxy, method, args) -> heard.add(method.getName() + (args == null ? ""
                        : " " + (args[0] instanceof DeviceInfo ? ((DeviceInfo) args[0]).getAddress() : args[0])))));
        StandInLock.radio(activity, true);
        new StandInLock(StandInLock.NEW, "D1A2B3C4D5E6", "123456").inRange();
        scanner.addTarget(new ScanTarget(89, "E1A2B3C4D5E6"));
        // This target is not in range, so the scan runs until its timeout.
        scanner.startScan();
        // Bluetooth goes off during the scan, its timeout stops it while off, then Bluetooth comes back.
        StandInLock.radio(activity, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        StandInLock.radio(activity, true);
        scanner.addTarget(new ScanTarget(89, "D1A2B3C4D5E6"));
        scanner.startScan();
        // onCancel comes from the timeout. The second start works even though the stop happened
        // with Bluetooth off, and the address arrives with colons.
        assertEquals(Arrays.asList("onConnected", "onCancel", "onConnected", "onMessage D1:A2:B3:C4:D5:E6"), heard);

        // The system refuses the next scan: it keeps none and says why. A later start scans again.
        heard.clear();
        scanner.stopScan(false);
        scanner.clearTargets();
        scanner.addTarget(new ScanTarget(89, "E1A2B3C4D5E6"));
        scanner.startScan();
        // Takes the callback of the scan the scanner started, stops that scan and reports failure
        // 6, SCAN_FAILED_SCANNING_TOO_FREQUENTLY, as the system would.
        BluetoothLeScanner system = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ScanCallback refused = shadowOf(system).getActiveScans().get(0).scanCallback();
        system.stopScan(refused);
        refused.onScanFailed(ScanCallback.SCAN_FAILED_SCANNING_TOO_FREQUENTLY);
        new StandInLock(StandInLock.NEW, "E1A2B3C4D5E6", "123456").inRange();
        // After the failure the scanner keeps no scan, so this start begins a new one and finds
        // the lock that has come into range.
        scanner.startScan();
        assertEquals(Arrays.asList("onConnected", "onError onScanFailed errorCode：6", "onConnected",
                "onMessage E1:A2:B3:C4:D5:E6"), heard);
    }

    @Test
    public void fukiLockSendsItsKeyFrameAndTheAppAnswersWithKeyAndLogin() {
        String mac = "F1A2B3C4D5E6";
        StandInLock.radio(activity, true);
        StandInLock lock = new StandInLock(StandInLock.FUKI, mac, "123456");
        lock.inRange();
        listen(SCAN, "{\"deviceType\":1,\"mac\":\"" + mac + "\"}", 2000);
        // Connects as deviceType 1 with masterId and pwd. The assertion below counts written
        // frames by their two leading 0xFE bytes and passes once two arrive within 3000 ms.
        host.listen(CONNECT, FlutterHost.parse("{\"deviceType\":1,\"mac\":\"" + mac
                + "\",\"masterId\":\"0102\",\"pwd\":\"123456\",\"operation\":2}"));
        // Its key frame (6010) reaches the app, which answers with two frames: the key (6011) and the login
        // (6021). The login reply never comes: the blank encryption flag and footer leave those frames
        // one byte short each, so the lock cannot read them.
        assertTrue(host.pumpUntil(() -> lock.written.stream().filter(c -> c[0] == (byte) 0xFE && c[1] == (byte) 0xFE)
                .count() == 2, 3000));
    }

    @Test
    public void busDeliversOnTheMainThreadAndStopsAtDispose() throws Exception {
        // Two observers: the first disposes itself in its first onNext, and the second keeps
        // listening.
        ResponseBus bus = new ResponseBus();
        List<String> heard = new ArrayList<>();
        bus.subscribe(new DisposableObserver<BleMessage>() {
            @Override
            public void onNext(BleMessage message) {
                heard.add("once " + message.what + " " + (Looper.myLooper() == Looper.getMainLooper()));
                dispose();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        bus.subscribe(new DisposableObserver<BleMessage>() {
            @Override
            public void onNext(BleMessage message) {
                heard.add("all " + message.what);
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
        // A post from another thread is delivered only when the main looper runs.
        Thread gatt = new Thread(() -> bus.post(new BleMessage(2)));
        gatt.start();
        gatt.join();
        assertTrue(heard.isEmpty());
        // Idling delivers message 2 to both observers, in subscription order, on the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        bus.post(new BleMessage(4));
        // After clear, message 3 reaches nobody; message 4 reached only the second observer,
        // because the first had already disposed itself.
        bus.clear();
        bus.post(new BleMessage(3));
        assertEquals(Arrays.asList("once 2 true", "all 2", "all 4"), heard);
    }
}
