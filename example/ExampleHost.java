// Example host: starts MainActivity under Robolectric and plays the Dart side. It sends the calls
// given in -Dcalls ("method {json args}; method; ...") on the classroom channel, prints each reply,
// every call the app makes to the Dart side and every status event. Run with: mvn -q -Pexample test -Dcalls=...
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import channels.BinaryMessenger;
import channels.EventOutput;
import channels.MethodCall;
import cr.escuela.asistencia_aula.MainActivity;
import results.MethodResult;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() throws Exception {
        // Takes the activity through its full setup, so configureFlutterEngine has already wired
        // the classroom handler and the status forwarder before any call below is sent.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        BinaryMessenger messenger = activity.engine.messenger;
        // Subscribes as the Dart side of the status channel with null arguments, and every status
        // the app broadcasts arrives here as a success event.
        messenger.listen(MainActivity.STATUS_CHANNEL, null, new EventOutput() {
            @Override public void success(Object event) { System.out.println("status event: " + event); }
            @Override public void error(String code, String message, Object details) { System.out.println("status error: " + code); }
            @Override public void endOfStream() { System.out.println("status closed"); }
        });
        // Stands in for the Dart handler of the classroom channel: each call the app makes toward
        // Dart is printed, and its reply is never answered.
        messenger.dart.put(MainActivity.CLASSROOM_CHANNEL,
                (call, reply) -> System.out.println("to Dart: " + call.method + " " + call.arguments));
        // Calls are separated by semicolons, and blank entries such as a trailing ';' are skipped;
        // without -Dcalls a single getConnectionStrategy call is sent.
        for (String spec : System.getProperty("calls", "getConnectionStrategy").split(";")) {
            spec = spec.trim();
            if (spec.isEmpty()) continue;
            // The first space splits the method from its arguments. 'foo {"a":[1]}' gives method
            // foo and the map {a=[1]}, while 'foo' alone sends an empty map, never null. Text
            // after the space that is not a JSON object throws and ends the run.
            int space = spec.indexOf(' ');
            String method = space < 0 ? spec : spec.substring(0, space);
            Object args = space < 0 ? new HashMap<>() : plain(new JSONObject(spec.substring(space + 1)));
            messenger.send(MainActivity.CLASSROOM_CHANNEL, new MethodCall(method, args), new MethodResult() {
                @Override public void success(Object result) { System.out.println(method + " -> " + result); }
                @Override public void error(String code, String message, Object details) {
                    System.out.println(method + " -> error " + code + ": " + message);
                }
                @Override public void notImplemented() { System.out.println(method + " -> not implemented"); }
            });
            // Drains the main looper so that the reply and any status events for this call are
            // printed before the next call is sent.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** JSON objects and arrays as the maps and lists the Dart side's codec delivers. */
    private static Object plain(Object json) throws Exception {
        // Converts recursively, so objects and arrays nested inside values also become maps and
        // lists; strings, numbers, booleans and JSONObject.NULL pass through unchanged.
        if (json instanceof JSONObject) {
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, plain(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(plain(((JSONArray) json).get(i)));
            return list;
        }
        return json;
    }
}
