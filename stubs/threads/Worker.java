// Stand-in for a worker thread that runs a Kotlin function.
package threads;

public class Worker extends Thread {
    public Worker(kotlin.jvm.functions.Function0<?> task) {
        super(task::invoke);
    }
}
