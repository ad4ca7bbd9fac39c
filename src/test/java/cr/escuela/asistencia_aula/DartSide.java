/*
 * Drives MainActivity from a test the way the Dart side would. Building the field sets the
 * activity up, and the constructor then resets the shared static flags and subscribes to the
 * status channel. call sends a method call on the classroom channel and hands back a Reply that
 * records whatever answer arrives. Every status event or error code is appended to events in
 * arrival order. The static helpers advance the main looper clock and register fake networks with
 * the shadow ConnectivityManager. Build a new instance for each test, because the constructor's
 * reset is what stops static state from carrying over between tests.
 */
package cr.escuela.asistencia_aula;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;

import channels.EventOutput;
import channels.MethodCall;
import core.NetworkFlags;
import results.MethodResult;

/** Plays the Dart side in tests: starts MainActivity, calls the classroom channel, hears status. */
class DartSide implements EventOutput {
    /**
     * setup() runs the activity through create, start and resume, and field initializers run
     * before the constructor body, so engine and its messenger already exist there.
     */
    final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    final MainActivity activity = controller.get();
    final List<Object> events = new ArrayList<>();

    DartSide() {
        NetworkFlags.pending = null;
        // Halving MIN_VALUE leaves headroom, so subtracting it from a clock reading cannot
        // overflow.
        NetworkFlags.lastReleaseAt = Long.MIN_VALUE / 2;
        NetworkFlags.requestActive = false;
        ClassroomForegroundService.heartbeatPaused = false;
        activity.engine.messenger.listen(MainActivity.STATUS_CHANNEL, null, this);
    }

    /** Calls method with arguments given as key, value, ... */
    Reply call(String method, Object... keyValues) {
        Map<String, Object> args = new HashMap<>();
        // Arguments are read in pairs: call("x", "ssid", "A") sends {ssid=A}. An odd count throws
        // ArrayIndexOutOfBoundsException, and a non-String key throws ClassCastException.
        for (int i = 0; i < keyValues.length; i += 2) args.put((String) keyValues[i], keyValues[i + 1]);
        Reply reply = new Reply();
        // The Reply is returned whether or not it has been answered yet. Asynchronous handlers
        // fill it in later, so callers idle the looper or poll count.
        activity.engine.messenger.send(MainActivity.CLASSROOM_CHANNEL, new MethodCall(method, args), reply);
        return reply;
    }

    static void idle(long millis) {
        // Moves the main looper clock forward by millis and runs every task due by then, so
        // idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Adds a network with the given transport, capabilities and Wi-Fi SSID (or none). */
    static Network addNetwork(ConnectivityManager cm, int id, int transport, String ssid, int... capabilities) {
        Network network = ShadowNetwork.newInstance(id);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        for (int c : capabilities) shadowOf(caps).addCapability(c);
        if (ssid != null) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setSSID(ssid);
            shadowOf(caps).setTransportInfo(info);
        }
        shadowOf(cm).addNetwork(network, null);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        return network;
    }

    @Override public void success(Object event) { events.add(event); }
    @Override public void error(String code, String message, Object details) { events.add(code); }
    @Override public void endOfStream() { }

    /**
     * Every kind of answer increments count, which lets tests assert that a method answered
     * exactly once; value and error keep only the latest answer.
     */
    static final class Reply implements MethodResult {
        int count;
        Object value;
        String error;
        boolean notImplemented;

        @Override public void success(Object result) { count++; value = result; }
        @Override public void error(String code, String message, Object details) { count++; error = code; }
        @Override public void notImplemented() { count++; notImplemented = true; }
    }
}
