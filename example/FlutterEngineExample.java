import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import host.FlutterHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;

/**
 * Plays the Flutter engine: attaches every plug-in to the engine stand-in and a Robolectric
 * Activity, then runs the calls file given with -Dcalls=FILE, one line a call, and prints every
 * reply, error and event:
 *   method CHANNEL METHOD [JSON arguments]
 *   listen CHANNEL [JSON arguments]
 *   wait MS
 * plus the lines that play the user or a device (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class FlutterEngineExample {
    private final Map<String, Consumer<String>> verbs = new HashMap<>();
    private FlutterHost host;
    private Activity activity;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        if (calls == null || calls.isEmpty() || calls.startsWith("${")) {
            System.out.println("usage: mvn -q -Pexample test -Dcalls=FILE");
            return;
        }
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity, System.out::println);
        List<FlutterPlugin> plugins = Arrays.asList(
                new com.braletor.keyvoxstripeplugin.StripePlugin(),
                new com.lorvoza.bcl_ble_flutter.BleFlutterPlugin());
        for (FlutterPlugin plugin : plugins) {
            host.attach(plugin);
            System.out.println("attached " + plugin.getClass().getSimpleName());
        }
        verbs.put("method", rest -> {
            String[] p = rest.split(" ", 3);
            host.method(p[0], p[1], FlutterHost.parse(p.length > 2 ? p[2] : null));
        });
        verbs.put("listen", rest -> {
            String[] p = rest.split(" ", 2);
            host.listen(p[0], FlutterHost.parse(p.length > 1 ? p[1] : null));
        });
        verbs.put("wait", rest -> host.pump(Long.parseLong(rest.trim())));
        // BLE: the user answers the permission prompt and switches Bluetooth; a stand-in lock comes in range
        verbs.put("grant", rest -> answerPermissions(true));
        verbs.put("refuse", rest -> answerPermissions(false));
        verbs.put("bluetooth", rest -> lock.StandInLock.radio(activity, rest.trim().equals("on")));
        verbs.put("lock", rest -> {
            String[] p = rest.trim().split(" ");
            new lock.StandInLock(p[0].equals("fuki") ? lock.StandInLock.FUKI : lock.StandInLock.NEW,
                    p[1], p.length > 2 ? p[2] : "").inRange();
        });
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] p = line.split(" ", 2);
            Consumer<String> verb = verbs.get(p[0]);
            if (verb == null) {
                System.out.println("unknown line: " + line);
                continue;
            }
            verb.accept(p.length > 1 ? p[1] : "");
            host.pump(0);
        }
        host.pump(100);
        for (FlutterPlugin plugin : plugins) {
            host.detach(plugin);
            System.out.println("detached " + plugin.getClass().getSimpleName());
        }
    }

    /** Answers the plug-in's last permission request as the user would. */
    private void answerPermissions(boolean granted) {
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request =
                org.robolectric.Shadows.shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? android.content.pm.PackageManager.PERMISSION_GRANTED
                : android.content.pm.PackageManager.PERMISSION_DENIED);
        if (granted) {
            org.robolectric.Shadows.shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        host.permissionsResult(request.requestCode, request.requestedPermissions, results);
    }
}
