// Stand-in for an uploader of a transport context's events.
package channels;

public interface EventWriter {
    void upload(transport.TransportContext context, int attempt, boolean force);
}
