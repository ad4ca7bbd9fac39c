// Stand-in for an analytics listener event identified by a code.
package app.events;

public class SimpleEvent {
    public final int code;

    public SimpleEvent(int code) {
        this.code = code;
    }
}
