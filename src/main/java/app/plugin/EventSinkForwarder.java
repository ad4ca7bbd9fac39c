/*
 * Registers itself with a SinkStreamHandler on an EventChannel and passes end-of-stream, error and
 * success events on to the current sink. Each method copies sink into a local before the null
 * check, so a sink cleared in between does not cause a null dereference, and any event that
 * arrives while sink is null is dropped.
 */
package app.plugin;

import channels.BinaryMessenger;
import channels.EventChannel;
import channels.EventOutput;
import channels.EventReceiver;
import channels.SinkStreamHandler;

public final class EventSinkForwarder implements EventReceiver {
    /**
     * Null until assigned from outside; it may be swapped or cleared between events.
     */
    public EventOutput sink;

    public EventSinkForwarder(BinaryMessenger messenger, String channelName) {
        new EventChannel(messenger, channelName).setHandler(new SinkStreamHandler(this));
    }

    @Override
    public final void endOfStream() {
        EventOutput target = this.sink;
        if (target != null) {
            target.endOfStream();
        }
    }

    @Override
    public final void error(String code, String message, Object details) {
        EventOutput target = this.sink;
        if (target != null) {
            target.error(code, message, details);
        }
    }

    @Override
    public final void success(Object event) {
        EventOutput target = this.sink;
        if (target != null) {
            target.success(event);
        }
    }
}
