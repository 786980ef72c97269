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
                new com.lorvoza.bcl_web3_flutter.BclWeb3FlutterPlugin());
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
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // web3: $address stands for the address of the last wallet event
            line = line.replace("$address", lastWalletAddress());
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

    private String lastWalletAddress() {
        for (int i = host.lines.size() - 1; i >= 0; i--) {
            String line = host.lines.get(i);
            if (line.startsWith("bcl_web3_flutter/event/wallet event ")) {
                return (String) ((Map<?, ?>) FlutterHost.parse(line.substring(36))).get("address");
            }
        }
        return "$address";
    }
}
