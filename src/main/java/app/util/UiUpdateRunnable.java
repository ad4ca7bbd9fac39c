/*
 * Carries a discovery result to whichever thread runs it and sends it there as the method result,
 * once per run.
 */
package app.util;

import java.util.HashMap;

import results.MethodResult;

/** Answers a gateway discovery on the UI thread: {host, port}, or null without a host. */
public final class UiUpdateRunnable implements Runnable {
    public final String host;
    public final MethodResult result;
    public final int port;

    public UiUpdateRunnable(String host, MethodResult result, int port) {
        this.host = host;
        this.result = result;
        this.port = port;
    }

    @Override
    public void run() {
        // Port is read only when a host was found: port 8080 with a null host still answers null.
        if (host == null) {
            result.success(null);
            return;
        }
        HashMap<String, Object> gateway = new HashMap<>();
        gateway.put("host", host);
        gateway.put("port", port);
        result.success(gateway);
    }
}
