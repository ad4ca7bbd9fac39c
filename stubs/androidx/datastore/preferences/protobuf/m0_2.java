// Stand-in for an obfuscated holder class: as just_audio's main method handler it keeps the players
// the Dart side creates (n, by id) with its context (l) and messenger (m_3); as a transport request
// it holds the URL (l), the log request (m_3) and the API key (n).
package androidx.datastore.preferences.protobuf;

import java.util.Map;

import app.plugin.EmptyMapCallback;
import channels.MethodCall;
import channels.MethodHandler;
import channels.Reply;
import results.MethodResult;

public class m0_2 implements MethodHandler {
    public Object l;
    public Object m_3;
    public Object n;

    @Override
    public void onMethodCall(MethodCall call, Reply reply) {
        MethodResult result = (MethodResult) reply;
        Map<Object, Object> players = (Map<Object, Object>) n;
        switch (call.method) {
            case "init":
                players.put(call.argument("id"), call.arguments);
                result.success(null);
                break;
            case "disposePlayer":
                players.remove(call.argument("id"));
                new EmptyMapCallback(result, 0).run();
                break;
            case "disposeAllPlayers":
                S();
                new EmptyMapCallback(result, 1).run();
                break;
            default:
                result.notImplemented();
        }
    }

    /** Disposes every player. */
    public void S() {
        ((Map<?, ?>) n).clear();
    }
}
