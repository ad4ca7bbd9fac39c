// Stand-in for a stream chunk loader: holds the callbacks of its session.
package app.streaming;

import app.callback.CallbackHolder;

public class StreamLoader {
    public final CallbackHolder callbacks;

    public StreamLoader(CallbackHolder callbacks) {
        this.callbacks = callbacks;
    }
}
