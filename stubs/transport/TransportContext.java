// Stand-in for a transport context row: id, backend name, priority and extras.
package transport;

public class TransportContext {
    public final long id;
    public final String backendName, extras;
    public final int priority;

    public TransportContext(long id, String backendName, int priority, String extras) {
        this.id = id;
        this.backendName = backendName;
        this.priority = priority;
        this.extras = extras;
    }
}
