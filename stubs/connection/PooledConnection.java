// Stand-in for a pooled HTTP connection: its socket, idle time and live calls.
package connection;

import java.lang.ref.Reference;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class PooledConnection {
    public Socket socket;
    public long idleAtNanos;
    public final List<Reference<?>> calls = new ArrayList<>();
}
