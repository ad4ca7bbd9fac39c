// Stand-in for flutter-webrtc's thread-safe method result: holds the success value delivered.
package com.cloudwebrtc.webrtc.utils;

public class AnyThreadResult {
    public Object result;

    public static void deliverSuccess(AnyThreadResult target, Object value) {
        target.result = value;
    }
}
