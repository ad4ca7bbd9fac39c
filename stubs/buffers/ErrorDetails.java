// Stand-in for an error details record.
package buffers;

public class ErrorDetails {
}
