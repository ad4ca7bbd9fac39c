// Stand-in for flutter-webrtc's thread-safe event sink: keeps the events delivered.
package com.cloudwebrtc.webrtc.utils;

import java.util.ArrayList;
import java.util.List;

public class AnyThreadSink {
    public final List<Object> events = new ArrayList<>();

    public static void deliverEvent(AnyThreadSink sink, Object event) {
        sink.events.add(event);
    }
}
