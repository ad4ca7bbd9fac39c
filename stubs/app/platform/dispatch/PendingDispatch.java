// Stand-in for a queued dispatch: runs the request against its host.
package app.platform.dispatch;

public class PendingDispatch implements Runnable {
    public final DispatchRequest request;
    public final DispatchHost host;

    public PendingDispatch(DispatchRequest request, DispatchHost host) {
        this.request = request;
        this.host = host;
    }

    @Override
    public void run() {
        request.dispatch(host);
    }
}
