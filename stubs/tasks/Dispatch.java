// Stand-in for Play services' TaskExecutors: the executor that runs listeners on the calling thread.
package tasks;

import java.util.concurrent.Executor;

public final class Dispatch {
    public static final Executor direct = Runnable::run;
}
