// Stand-in for Flutter's MethodChannel: a named channel on a messenger.
package channels;

import results.MethodResult;

public class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(MethodHandler handler) {
        messenger.setHandler(name, handler);
    }

    /**
     * Flutter encodes the call with its codec; this stub doesn't.
     */
    public void invoke(String method, Object arguments, MethodResult callback) {
        messenger.sendToDart(name, new MethodCall(method, arguments), callback);
    }
}
