// Stand-in for a worker's owner: its lock and worker.
package rpc;

public class WorkerHost {
    public final Object lock = new Object();
    public Object worker;
}
