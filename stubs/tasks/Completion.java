// Stand-in for Play services' Task: completes once, with a result or a failure, and tells its
// success listeners on their executors.
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

public class Completion {
    private final List<Object[]> listeners = new ArrayList<>();
    private boolean done;
    private Object result;
    private Exception failure;

    /**
     * A null exception here completes the task as a success, so success listeners run with a null
     * result, unlike Play services, which rejects a null exception.
     */
    public void fail(Exception e) {
        complete(null, e);
    }

    synchronized void complete(Object value, Exception error) {
        if (done) throw new IllegalStateException("Task is already complete");
        done = true;
        result = value;
        failure = error;
        for (Object[] l : listeners) notify((Executor) l[0], (EventConsumer) l[1]);
        listeners.clear();
    }

    public synchronized Completion addListener(Executor executor, EventConsumer listener) {
        if (done) notify(executor, listener); else listeners.add(new Object[] {executor, listener});
        return this;
    }

    private void notify(Executor executor, EventConsumer listener) {
        if (failure == null) executor.execute(() -> listener.onResult(result));
    }
}
