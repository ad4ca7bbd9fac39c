// Stand-in for a task that computes a value for a completion source.
package app.messaging;

public interface ValueTask {
    Object compute() throws Exception;
}
