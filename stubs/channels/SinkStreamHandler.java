// Stand-in for the stream handler of an EventSinkForwarder: a listener's sink becomes the
// forwarder's sink until it cancels.
package channels;

import app.plugin.EventSinkForwarder;

public class SinkStreamHandler implements StreamHandler {
    public final EventSinkForwarder forwarder;

    public SinkStreamHandler(EventSinkForwarder forwarder) {
        this.forwarder = forwarder;
    }

    @Override
    public void onListen(Object arguments, EventOutput sink) {
        forwarder.sink = sink;
    }

    @Override
    public void onCancel(Object arguments) {
        forwarder.sink = null;
    }
}
