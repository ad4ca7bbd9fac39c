// Stand-in for a buffered worker: flush moves queued items to sent.
package rpc;

import java.util.ArrayList;

public class Worker {
    public final ArrayList<Object> queued = new ArrayList<>(), sent = new ArrayList<>();

    public void flush() {
        sent.addAll(queued);
        queued.clear();
    }
}
