// Stand-in for a parsed log response: the wait before the next request.
package logmodel;

public class LogResponse {
    public final long waitMillis;

    public LogResponse(long waitMillis) {
        this.waitMillis = waitMillis;
    }
}
