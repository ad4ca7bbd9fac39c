// Stand-in for an error result: holds its details.
package buffers;

public class ErrorResult {
    public final ErrorDetails details;

    public ErrorResult(ErrorDetails details) {
        this.details = details;
    }
}
