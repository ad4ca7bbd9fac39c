// Stand-in for the Flutter engine's binary messenger: routes method calls and event streams
// between the Android handlers and the Dart side, which is played by whoever registers on dart.
package channels;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

import results.MethodResult;

public class BinaryMessenger {
    public final Map<String, Object> handlers = new HashMap<>();
    public final Map<String, MethodHandler> dart = new HashMap<>();

    public void setHandler(String channel, Object handler) {
        if (handler == null) handlers.remove(channel); else handlers.put(channel, handler);
    }

    /** A call from the Dart side to the Android handler of channel; the reply goes back to result. */
    public void send(String channel, MethodCall call, MethodResult result) {
        // Hands the call object straight to the handler on this thread; Flutter's messenger passes
        // encoded bytes.
        deliver(handlers.get(channel), call, result);
    }

    /** A call from Android to the Dart side of channel. */
    public void sendToDart(String channel, MethodCall call, MethodResult result) {
        deliver(dart.get(channel), call, result);
    }

    private static void deliver(Object handler, MethodCall call, MethodResult result) {
        if (!(handler instanceof MethodHandler)) {
            if (result != null) result.notImplemented();
            return;
        }
        try {
            ((MethodHandler) handler).onMethodCall(call, result);
        } catch (JSONException | RuntimeException e) {
            // Flutter also sends the exception's stack trace as details; this stub sends null.
            if (result != null) result.error("error", e.getMessage(), null);
        }
    }

    /** The Dart side starts (sink != null) or cancels (sink == null) listening on an event channel. */
    public void listen(String channel, Object arguments, EventOutput sink) {
        Object handler = handlers.get(channel);
        if (!(handler instanceof StreamHandler)) return;
        if (sink != null) ((StreamHandler) handler).onListen(arguments, sink);
        else ((StreamHandler) handler).onCancel(arguments);
    }
}
