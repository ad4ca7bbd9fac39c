// Stand-in for a connection pool: its connections and eviction limits.
package pool;

import connection.PooledConnection;
import java.util.ArrayDeque;

public class IdlePool {
    public final ArrayDeque<PooledConnection> connections = new ArrayDeque<>();
    public long keepAliveNanos;
    public int maxIdleConnections;
    public boolean cleanupRunning;

    public int activeUseCount(PooledConnection c, long now) {
        c.calls.removeIf(r -> r.get() == null);
        return c.calls.size();
    }
}
