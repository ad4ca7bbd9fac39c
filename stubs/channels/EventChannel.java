// Stand-in for Flutter's EventChannel: a named event stream on a messenger.
package channels;

public class EventChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(StreamHandler handler) {
        messenger.setHandler(name, handler);
    }
}
