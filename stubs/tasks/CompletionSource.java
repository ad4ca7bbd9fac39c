// Stand-in for Play services' TaskCompletionSource: completes its task.
package tasks;

public class CompletionSource {
    public final Completion task = new Completion();

    public void setResult(Object result) {
        task.complete(result, null);
    }
}
