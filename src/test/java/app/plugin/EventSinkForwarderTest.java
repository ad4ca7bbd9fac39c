/*
 * Checks that EventSinkForwarder passes success, error and end-of-stream events to whatever sink
 * is listening on its channel of the messenger, and that it silently drops them once that listener
 * is cleared.
 */
package app.plugin;

import static org.junit.Assert.*;

import channels.*;
import java.util.*;
import org.junit.Test;

public class EventSinkForwarderTest {
    @Test
    public void forwardsOnlyWhileListening() {
        BinaryMessenger m = new BinaryMessenger();
        EventSinkForwarder f = new EventSinkForwarder(m, "ev");
        List<Object> got = new ArrayList<>();
        EventOutput sink = new EventOutput() {
            public void success(Object e) { got.add(e); }
            public void error(String c, String msg, Object d) { got.add(c + msg + d); }
            public void endOfStream() { got.add("end"); }
        };
        m.listen("ev", null, sink);
        f.success(2);
        f.error("c", "m", 3);
        f.endOfStream();
        // Clearing the listener with null means the next three calls must add nothing, so the list
        // ends at "end".
        m.listen("ev", null, null);
        f.success(4);
        f.error("x", "", null);
        f.endOfStream();
        assertEquals(List.of(2, "cm3", "end"), got);
    }
}
