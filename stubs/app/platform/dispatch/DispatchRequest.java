// Stand-in for a request carried to a dispatch host.
package app.platform.dispatch;

public interface DispatchRequest {
    void dispatch(DispatchHost host);
}
