// Stand-in for a runnable task.
package tasks;

public interface Task {
    void execute();
}
