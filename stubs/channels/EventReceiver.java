// Stand-in for Flutter's EventChannel.EventSink: what events, errors and the end are sent to.
package channels;

public interface EventReceiver {
    void success(Object event);

    void error(String code, String message, Object details);

    void endOfStream();
}
