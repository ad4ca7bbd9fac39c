package app.plugin;

import static org.junit.Assert.*;

import channels.MethodCall;
import io.flutter.embedding.engine.a_2;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import results.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class JustAudioPluginTest {
    final a_2 engine = new a_2(RuntimeEnvironment.getApplication());
    final JustAudioPlugin plugin = new JustAudioPlugin();
    final List<Object> out = new ArrayList<>();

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
        engine.s.v.put(3, "a");
        engine.s.v.put(5, "b");
        engine.t.r.put(4, "c");
        engine.k.f = "saved";
        engine.restart();
        assertTrue(((Map<?, ?>) plugin.player.n).isEmpty());
        assertEquals(0, engine.s.v.size() + engine.t.r.size());
        assertNull(engine.k.f);
        engine.destroy();
        assertNull(plugin.player);
        assertEquals("NI", send("init"));
    }
}
