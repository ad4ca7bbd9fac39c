// Stand-in for an HTTP upload outcome: status code, redirect URL and wait time.
package http;

public class HttpResponse {
    public final int code;
    public final java.net.URL redirect;
    public final long waitMillis;

    public HttpResponse(int code, java.net.URL redirect, long waitMillis) {
        this.code = code;
        this.redirect = redirect;
        this.waitMillis = waitMillis;
    }
}
