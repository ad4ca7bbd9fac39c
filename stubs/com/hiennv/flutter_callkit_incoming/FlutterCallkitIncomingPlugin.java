// Stand-in for the CallKit incoming-call plugin: its event handler keeps the events sent.
package com.hiennv.flutter_callkit_incoming;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlutterCallkitIncomingPlugin {
    public static class EventCallbackHandler {
        public final List<Map> events = new ArrayList<>();

        public static void deliverEvent(EventCallbackHandler handler, Map event) {
            handler.events.add(event);
        }
    }
}
