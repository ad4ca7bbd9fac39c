// Stand-in for Flutter's MethodChannel.Result.
package results;

import channels.Reply;

public interface MethodResult extends Reply {
    void success(Object result);

    void error(String code, String message, Object details);

    void notImplemented();
}
