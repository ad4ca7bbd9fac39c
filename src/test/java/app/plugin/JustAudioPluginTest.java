/*
 * Drives JustAudioPlugin through a FlutterEngine's method channel, sending calls with id "p1" and
 * reading the last answer collected in out. Dispose calls must answer an empty map even before
 * init. An engine restart must clear the plugin's players, both platform view controllers and the
 * restoration data, and destroy must detach the plugin so later calls are not implemented.
 */
package app.plugin;

import static org.junit.Assert.*;

import channels.MethodCall;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import results.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class JustAudioPluginTest {
    final FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
    final JustAudioPlugin plugin = new JustAudioPlugin();
    final List<Object> out = new ArrayList<>();

    /**
     * Reads the newest entry in out right after sending, which relies on the reply arriving before
     * send returns. An error contributes only its code.
     */
    Object send(String method) {
        engine.messenger.send("com.ryanheise.just_audio.methods", new MethodCall(method, Map.of("id", "p1")), new MethodResult() {
            public void success(Object r) { out.add(r); }
            public void error(String c, String m, Object d) { out.add(c); }
            public void notImplemented() { out.add("NI"); }
        });
        return out.get(out.size() - 1);
    }

    @Test
    public void answersRestartsAndDetaches() {
        engine.add(plugin);
        assertEquals(Map.of(), send("disposePlayer"));
        assertEquals(Map.of(), send("disposeAllPlayers"));
        send("init");
        engine.platformViewsController.views.put(3, "a");
        engine.platformViewsController.views.put(5, "b");
        engine.platformViewsController2.views.put(4, "c");
        engine.restoration.data = "saved";
        engine.restart();
        assertTrue(plugin.player.players.isEmpty());
        assertEquals(0, engine.platformViewsController.views.size() + engine.platformViewsController2.views.size());
        assertNull(engine.restoration.data);
        engine.destroy();
        assertNull(plugin.player);
        // After destroy the call gets notImplemented instead of reaching the plugin.
        assertEquals("NI", send("init"));
    }
}
