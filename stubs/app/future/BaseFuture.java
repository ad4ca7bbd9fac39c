// Stand-in for a future base: a value slot set once by compare-and-set, then marked done.
package app.future;

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater;

public class BaseFuture {
    public static final Object NULL_RESULT = new Object();
    public static final AtomicHelper ATOMIC_HELPER = new AtomicHelper();

    public static class AtomicHelper {
        private static final AtomicReferenceFieldUpdater<BaseFuture, Object> VALUE =
                AtomicReferenceFieldUpdater.newUpdater(BaseFuture.class, Object.class, "value");

        public boolean casValue(BaseFuture future, Object expect, Object update) {
            return VALUE.compareAndSet(future, expect, update);
        }
    }

    public volatile Object value;
    public volatile boolean done;

    /**
     * Only sets done; Guava's AbstractFuture.complete also wakes waiting threads and runs
     * listeners.
     */
    public static void complete(BaseFuture future) {
        future.done = true;
    }
}
