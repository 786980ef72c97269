/*
 * Robolectric tests of the plugin's life cycle, of the date text StripeManager.main prints, and of
 * how Logger splits long messages. Tests that change global state (System.out, the default time
 * zone, the chunk length) restore it in finally blocks so later tests are not affected.
 */
package com.braletor.keyvoxstripeplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.braletor.keyvoxstripeplugin.h.Logger;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import host.FlutterHost;

@RunWith(RobolectricTestRunner.class)
public class StripeTest {

    @Test
    public void pluginAttachesAndDetachesWithoutChannels() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FlutterHost host = new FlutterHost(activity);
        StripePlugin plugin = new StripePlugin();
        host.attach(plugin);
        // A config change detaches and reattaches the plugin before the final detach; no recorded
        // line means no channel traffic.
        plugin.onDetachedFromActivityForConfigChanges();
        plugin.onReattachedToActivityForConfigChanges(host);
        host.detach(plugin);
        assertTrue(host.lines.isEmpty());
    }

    @Test
    public void mainPrintsTheDateItFormats() throws Exception {
        PrintStream out = System.out;
        TimeZone zone = TimeZone.getDefault();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        // UTC fixes the printed hour whatever zone the machine is in.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            StripeManager.main(new String[0]);
        } finally {
            System.setOut(out);
            TimeZone.setDefault(zone);
        }
        assertEquals("2019-05-10 09:05", buffer.toString("UTF-8").trim());
    }

    @Test
    public void loggerSplitsLongMessagesIntoChunks() {
        ShadowLog.clear();
        // With chunks of 3, abcdefgh splits into abc, def and the shorter gh.
        Logger.setMaxChunkLength(3);
        try {
            Logger.info("abcdefgh");
        } finally {
            Logger.setMaxChunkLength(4000);
        }
        List<String> pieces = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only INFO entries under the logger's tag count, so other framework logging is
            // ignored.
            if (item.type == Log.INFO && item.tag.endsWith("examplevendor")) {
                pieces.add(item.msg);
            }
        }
        assertEquals(List.of("abc", "def", "gh"), pieces);
    }
}
