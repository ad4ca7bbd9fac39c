// Stand-in for Flutter's MethodChannel.MethodCallHandler.
package channels;

import org.json.JSONException;

public interface MethodHandler {
    void onMethodCall(MethodCall call, Reply reply) throws JSONException;
}
