// Stand-in for a client refreshed when its broadcast arrives.
package app.compat;

public interface BroadcastClient {
    void refresh();
}
