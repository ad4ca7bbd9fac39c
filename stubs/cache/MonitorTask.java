// Stand-in for a disk cache's journal: flushes and commits to its writer.
package cache;

import java.io.IOException;
import java.io.Writer;

public class MonitorTask {
    public boolean initialized, closed, trimFailed, rebuildFailed;
    public int pendingCount;
    public Object output;

    public void flush() throws IOException {
        ((Writer) output).flush();
    }

    public boolean hasPending() {
        return pendingCount > 0;
    }

    public void commit() throws IOException {
        Writer w = (Writer) output;
        w.write("COMMIT " + pendingCount + "\n");
        w.flush();
    }
}
