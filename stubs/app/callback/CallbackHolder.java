// Stand-in for a callback holder: holds its target and the exception it was failed with.
package app.callback;

public class CallbackHolder {
    public final Object target;
    public Exception exception;

    public CallbackHolder(Object target) {
        this.target = target;
    }

    public void setException(Exception e) {
        exception = e;
    }
}
