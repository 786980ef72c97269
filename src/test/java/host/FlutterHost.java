/*
 * Stands in for the Flutter engine in Robolectric tests. Plug-ins register channel handlers
 * through the BinaryMessenger side and result listeners through the ActivityPluginBinding side. A
 * test then drives them with method, listen, activityResult and answerPermissions. Every reply and
 * event goes through record, which appends a line to lines and passes it to the printer. Plug-ins
 * may answer later or from other threads, so a test pumps after a call and only then reads lines
 * or last.
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.shadows.ShadowActivity;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/**
 * Plays the Flutter engine for the plug-ins under Robolectric: attaches them to a binding with the
 * application context and a messenger, to an Activity, sends method calls and stream listens, and
 * hands activity and permission results to the registered listeners. Every reply, error and event
 * is kept as one line and handed to the given printer.
 */
public class FlutterHost implements BinaryMessenger, ActivityPluginBinding {
    /**
     * serializeNulls keeps null values visible, so a map entry with a null value prints as
     * "k":null instead of vanishing. LONG_OR_DOUBLE makes a whole number parse as Long rather than
     * Gson's default Double: "3" gives 3L and "1.5" gives 1.5.
     */
    private static final Gson GSON = new GsonBuilder().serializeNulls()
            .setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    /**
     * Keyed by channel name, so a later registration on the same name replaces the earlier one;
     * method on a name never registered throws NullPointerException from the null lookup.
     */
    private final Map<String, MethodChannel.MethodCallHandler> methodHandlers = new HashMap<>();
    private final Map<String, EventChannel.StreamHandler> streamHandlers = new HashMap<>();
    /**
     * Filled in registration order and never emptied, so every listener ever added sees every
     * dispatched result.
     */
    private final List<PluginRegistry.ActivityResultListener> activityListeners = new ArrayList<>();
    private final List<PluginRegistry.RequestPermissionsResultListener> permissionListeners = new ArrayList<>();
    private final Activity activity;
    private final Consumer<String> printer;
    /**
     * Appended only inside the synchronized record; holds every line since construction, so counts
     * passed to awaitLines are cumulative.
     */
    public final List<String> lines = new ArrayList<>();

    /**
     * The printer gets each line as it is recorded, for example to echo it to the test log.
     */
    public FlutterHost(Activity activity, Consumer<String> printer) {
        this.activity = activity;
        this.printer = printer;
    }

    public FlutterHost(Activity activity) {
        // Lines are still kept in lines; only the echo is dropped.
        this(activity, line -> { });
    }

    /** Attaches as the engine does: to the engine first, then to the activity. */
    public void attach(FlutterPlugin plugin) {
        // A new binding carrying the application context and this host is built on every call,
        // including in detach, so a plug-in cannot rely on getting the same binding object back.
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(this);
        }
    }

    /**
     * Reverse of attach: the activity is left before the engine.
     */
    public void detach(FlutterPlugin plugin) {
        if (plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onDetachedFromActivity();
        }
        plugin.onDetachedFromEngine(new FlutterPlugin.FlutterPluginBinding(activity.getApplicationContext(), this));
    }

    /** Sends a method call; its reply is recorded as "CHANNEL METHOD -> ..." when it comes. */
    public void method(String channel, String method, Object arguments) {
        // Example: channel "c", method "m" and a result map {a=1} give the line c m -> success
        // {"a":1}.
        String prefix = channel + " " + method + " -> ";
        // Nothing is recorded until the plug-in calls the Result, which may happen later or on
        // another thread, hence the pumping helpers.
        methodHandlers.get(channel).onMethodCall(new MethodCall(method, arguments), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                record(prefix + "success " + json(result));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                // errorDetails is left out of the line; only code and message are compared.
                record(prefix + "error " + errorCode + " " + errorMessage);
            }

            @Override
            public void notImplemented() {
                record(prefix + "notImplemented");
            }
        });
    }

    /** Listens on a stream; each event is recorded as "CHANNEL event ..." or "CHANNEL error ...". */
    public void listen(String channel, Object arguments) {
        // Only onListen is ever sent; this host has no path that calls onCancel.
        streamHandlers.get(channel).onListen(arguments, new EventChannel.EventSink() {
            @Override
            public void success(Object event) {
                record(channel + " event " + json(event));
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                record(channel + " error " + errorCode + " " + errorMessage);
            }
        });
    }

    /** Runs the main looper and the clock on for ms, in real time too, so background work can finish. */
    public void pump(long ms) {
        // A condition that never holds makes pumpUntil run for the whole time.
        pumpUntil(() -> false, ms);
    }

    /** Runs as pump does until the condition holds or ms have passed; answers the condition. */
    public boolean pumpUntil(BooleanSupplier done, long ms) {
        // Steps of 10 ms while t stays at or below ms, so ms = 100 gives 11 steps, that is 110 ms
        // of looper time and up to 110 ms of real sleep.
        for (long t = 0; t <= ms; t += 10) {
            // Advances the main looper's clock by 10 ms and runs the tasks that fall due, such as
            // posted callbacks that record a reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                // A real sleep lets threads outside the looper, which run on wall time, get on
                // with their work.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns false at once, skipping the final check.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return done.getAsBoolean();
    }

    /** Waits until at least count lines have been recorded. */
    public boolean awaitLines(int count, long ms) {
        // Example: with two lines already recorded, pass 3 to wait for the next one.
        return pumpUntil(() -> lines.size() >= count, ms);
    }

    public String last() {
        // Null when nothing has been recorded yet.
        return lines.isEmpty() ? null : lines.get(lines.size() - 1);
    }

    public void activityResult(int requestCode, int resultCode, Intent data) {
        // Iterates over a copy so a listener that registers another during dispatch does not break
        // the loop; a listener returning true does not stop the others.
        for (PluginRegistry.ActivityResultListener listener : new ArrayList<>(activityListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void permissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginRegistry.RequestPermissionsResultListener listener : new ArrayList<>(permissionListeners)) {
            listener.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /** Answers the plug-in's last permission request as the user would. */
    public void answerPermissions(boolean granted) {
        // Needs a permission request already made on this activity; the answer is given for that
        // request's code and names.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        // One result per requested permission, all the same: everything granted or everything
        // denied.
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            // Grants are applied before the listeners run, so a permission check made from inside
            // a listener already sees them.
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        permissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Parses JSON arguments as the engine's codec hands them over: whole numbers as Integer or Long. */
    public static Object parse(String json) {
        // Null, empty or blank text stands for a call with no arguments.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        // Example: {"n":5,"b":3000000000,"x":1.5} gives a map with Integer 5, Long 3000000000 and
        // Double 1.5.
        return narrow(GSON.fromJson(json, Object.class));
    }

    @SuppressWarnings("unchecked")
    private static Object narrow(Object value) {
        // A long equals its int truncation only inside int range: 3000000000 truncates to
        // -1294967296, so it stays Long.
        if (value instanceof Long && (Long) value == ((Long) value).intValue()) {
            return ((Long) value).intValue();
        }
        if (value instanceof Map) {
            // Maps and lists are rebuilt with every value narrowed at any depth; the HashMap does
            // not keep key order.
            Map<String, Object> map = new HashMap<>();
            ((Map<String, Object>) value).forEach((k, v) -> map.put(k, narrow(v)));
            return map;
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            ((List<Object>) value).forEach(v -> list.add(narrow(v)));
            return list;
        }
        return value;
    }

    /**
     * Same Gson as parse, so nulls are written and whole numbers print without a fraction.
     */
    public static String json(Object value) {
        return GSON.toJson(value);
    }

    /**
     * Synchronized because replies can arrive from background threads; the printer also runs while
     * the lock is held.
     */
    private synchronized void record(String line) {
        lines.add(line);
        printer.accept(line);
    }

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        methodHandlers.put(channel, handler);
    }

    @Override
    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        streamHandlers.put(channel, handler);
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public void addActivityResultListener(PluginRegistry.ActivityResultListener listener) {
        // Nothing here removes a listener again.
        activityListeners.add(listener);
    }

    @Override
    public void addRequestPermissionsResultListener(PluginRegistry.RequestPermissionsResultListener listener) {
        permissionListeners.add(listener);
    }
}
