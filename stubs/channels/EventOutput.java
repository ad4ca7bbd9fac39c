// Stand-in for the Dart side's end of an event stream.
package channels;

public interface EventOutput extends EventReceiver {
}
