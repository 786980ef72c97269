/*
 * Drives the four plug-ins through FlutterHost inside one Robolectric test. run builds a single
 * Activity, attaches each plug-in and fills a table of verb handlers. It then reads the calls file
 * line by line, hands each line's first word to its handler and pumps the host after every line.
 * The QR handler keeps the open scanner screen and its request code across lines, so a plug-in
 * must start the scanner before qr lines can act on it. Wallet addresses flow from host.lines back
 * into later lines through $address.
 */
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

import com.lorvoza.bcl_qr_flutter.QRScannerActivity;
import com.lorvoza.bcl_qr_flutter.R;

import host.FlutterHost;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import me.dm7.barcodescanner.zxing.ZXingScannerView;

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
    /**
     * Maps a line's first word to its handler; filled in run before the file is read, so every
     * line sees every verb.
     */
    private final Map<String, Consumer<String>> verbs = new HashMap<>();
    private FlutterHost host;
    private Activity activity;
    /**
     * Non-null only while a scanner screen started by a plug-in is open; qrUser sets it the first
     * time it sees that start and clears it when the screen finishes.
     */
    private ActivityController<QRScannerActivity> qrScreen;
    /**
     * The request code the plug-in started the scanner with, kept so the screen's result goes back
     * under the same code.
     */
    private int qrRequestCode;

    @Test
    public void run() throws Exception {
        String calls = System.getProperty("calls");
        // A value starting with ${, which is how an unresolved Maven property arrives, counts as
        // missing too.
        if (calls == null || calls.isEmpty() || calls.startsWith("${")) {
            System.out.println("usage: mvn -q -Pexample test -Dcalls=FILE");
            return;
        }
        // setup drives the Activity through create, start and resume, so the plug-ins attach to a
        // resumed Activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new FlutterHost(activity, System.out::println);
        List<FlutterPlugin> plugins = Arrays.asList(
                new com.braletor.keyvoxstripeplugin.StripePlugin(),
                new com.lorvoza.bcl_qr_flutter.BclQrFlutterPlugin(),
                new com.lorvoza.bcl_ble_flutter.BleFlutterPlugin(),
                new com.lorvoza.bcl_web3_flutter.BclWeb3FlutterPlugin());
        // Plug-ins attach in list order, and the loop at the end detaches them in the same order.
        for (FlutterPlugin plugin : plugins) {
            host.attach(plugin);
            System.out.println("attached " + plugin.getClass().getSimpleName());
        }
        verbs.put("method", rest -> {
            // The limit of 3 keeps the JSON arguments whole even when they contain spaces, and
            // with no third part parse gets null. Example: 'ch m {"a": 1}' gives p = [ch, m, {"a":
            // 1}].
            String[] p = rest.split(" ", 3);
            host.method(p[0], p[1], FlutterHost.parse(p.length > 2 ? p[2] : null));
        });
        verbs.put("listen", rest -> {
            String[] p = rest.split(" ", 2);
            host.listen(p[0], FlutterHost.parse(p.length > 1 ? p[1] : null));
        });
        // A value that is not a number throws NumberFormatException, which is not caught and ends
        // the whole run.
        verbs.put("wait", rest -> host.pump(Long.parseLong(rest.trim())));
        verbs.put("qr", this::qrUser);
        // BLE: the user answers the permission prompt and switches Bluetooth; a stand-in lock comes in range
        verbs.put("grant", rest -> host.answerPermissions(true));
        verbs.put("refuse", rest -> host.answerPermissions(false));
        // Only the exact word on turns the radio on; anything else, including ON, turns it off.
        verbs.put("bluetooth", rest -> lock.StandInLock.radio(activity, rest.trim().equals("on")));
        verbs.put("lock", rest -> {
            // A first word other than fuki picks StandInLock.NEW, and a missing third word becomes
            // an empty string. With fewer than two words p[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] p = rest.trim().split(" ");
            new lock.StandInLock(p[0].equals("fuki") ? lock.StandInLock.FUKI : lock.StandInLock.NEW,
                    p[1], p.length > 2 ? p[2] : "").inRange();
        });
        // The whole file is read before any call runs; only $address is filled in later, line by
        // line.
        for (String line : Files.readAllLines(Paths.get(calls))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            // web3: $address stands for the address of the last wallet event
            if (line.contains("$address")) {
                // Resolved when the line is reached, so it takes the newest wallet event printed
                // so far. With none yet, the text stays $address.
                line = line.replace("$address", lastWalletAddress());
            }
            String[] p = line.split(" ", 2);
            Consumer<String> verb = verbs.get(p[0]);
            if (verb == null) {
                System.out.println("unknown line: " + line);
                continue;
            }
            // The handler gets everything after the first space, or an empty string for a bare
            // verb such as grant.
            verb.accept(p.length > 1 ? p[1] : "");
            host.pump(0);
        }
        // A last pump of 100 comes before any plug-in is detached, so the calls from the final
        // lines are pumped while the plug-ins are still attached.
        host.pump(100);
        for (FlutterPlugin plugin : plugins) {
            host.detach(plugin);
            System.out.println("detached " + plugin.getClass().getSimpleName());
        }
    }

    /**
     * The user on the QR scanner screen that qrScan started: grant | refuse [never] | camera FILE |
     * album FILE | flash | back. When the screen finishes, its result goes back to the plug-in.
     */
    private void qrUser(String rest) {
        // The limit of 2 keeps a camera or album path whole even when it contains spaces.
        String[] p = rest.trim().split(" ", 2);
        // peek leaves the start queued; it is taken only after it is known to be the scanner, so
        // an activity started for some other reason stays queued.
        ShadowActivity.IntentForResult started = shadowOf(activity).peekNextStartedActivityForResult();
        // A screen opens only when none is open and the next start is QRScannerActivity. The
        // plug-in's own intent and request code are reused, so the screen sees what the plug-in
        // sent.
        if (qrScreen == null && started != null
                && new ComponentName(activity, QRScannerActivity.class).equals(started.intent.getComponent())) {
            shadowOf(activity).getNextStartedActivityForResult();
            qrRequestCode = started.requestCode;
            qrScreen = Robolectric.buildActivity(QRScannerActivity.class, started.intent).setup();
        }
        if (qrScreen == null) {
            System.out.println("qr: no scanner screen open");
            return;
        }
        QRScannerActivity screen = qrScreen.get();
        // The last permission request the screen made, which grant and refuse answer. If none was
        // made, asked is null and those two actions throw NullPointerException.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // Counts are taken before the action, so only toasts and dialogs that the action itself
        // shows are printed below.
        int toasts = ShadowToast.shownToastCount();
        int dialogs = ShadowDialog.getShownDialogs().size();
        ViewGroup frame = screen.findViewById(R.id.content_frame);
        // The scanner view is the frame's first child if it has one, otherwise null; the camera
        // and flash actions handle that null.
        ZXingScannerView camera = frame.getChildCount() == 0 ? null : (ZXingScannerView) frame.getChildAt(0);
        switch (p[0]) {
            case "grant":
            case "refuse":
                boolean grant = p[0].equals("grant");
                // The screen is paused around the answer, as a real permission prompt pauses the
                // Activity before its result arrives.
                qrScreen.pause();
                for (String permission : asked.requestedPermissions) {
                    if (grant) {
                        // Granting goes through the application's shadow, which is what
                        // checkSelfPermission reads below.
                        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                    } else {
                        // Refusing only sets the rationale flag: true for a plain refuse, false
                        // when the word never is present.
                        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(
                                permission, !rest.contains("never"));
                    }
                }
                // Results are read back with checkSelfPermission rather than taken from the
                // action, so a refused permission that was granted earlier still reads as granted.
                int[] results = new int[asked.requestedPermissions.length];
                for (int i = 0; i < results.length; i++) {
                    results[i] = screen.checkSelfPermission(asked.requestedPermissions[i]);
                }
                screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results);
                qrScreen.resume();
                break;
            case "camera":
                if (camera == null) {
                    System.out.println("qr screen: no camera view");
                } else {
                    // BitmapFactory.decodeFile returns null for a file it cannot decode, and that
                    // null is passed on. A missing path makes p[1] throw
                    // ArrayIndexOutOfBoundsException.
                    camera.showPicture(BitmapFactory.decodeFile(p[1]));
                }
                break;
            case "album":
                // The click must start an activity for result; otherwise pick is null and the next
                // line throws. The start is answered with RESULT_OK and a file: URI for the path.
                screen.findViewById(R.id.tv_open_album).performClick();
                ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
                shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK,
                        new Intent().setData(Uri.fromFile(new File(p[1]))));
                break;
            case "flash":
                screen.findViewById(R.id.tv_flash).performClick();
                // The flash state is read after the click; with no camera view it prints off.
                System.out.println("qr screen: flash " + (camera != null && camera.getFlash() ? "on" : "off"));
                break;
            case "back":
                screen.findViewById(R.id.iv_back).performClick();
                break;
            default:
                System.out.println("qr: unknown action " + p[0]);
        }
        // A toast or dialog that the action showed is printed with its text or title.
        if (ShadowToast.shownToastCount() > toasts) {
            System.out.println("qr screen: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        if (ShadowDialog.getShownDialogs().size() > dialogs) {
            System.out.println("qr screen: dialog \"" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle() + "\"");
        }
        // A finishing screen hands its result code and intent to the host under the saved request
        // code. It is then taken down through pause, stop and destroy and cleared, so a later qr
        // line waits for a new scanner start.
        if (screen.isFinishing()) {
            host.activityResult(qrRequestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
            qrScreen.pause().stop().destroy();
            qrScreen = null;
        }
    }

    /**
     * Searches host.lines from newest to oldest for a wallet event. substring(36) drops the
     * 36-character prefix "bcl_web3_flutter/event/wallet event " and leaves the JSON, whose
     * address entry is returned. With no such line it returns $address itself, which leaves the
     * line unchanged. A map without address gives null, and String.replace then throws
     * NullPointerException.
     */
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
