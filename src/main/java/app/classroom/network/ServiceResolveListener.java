/*
 * Resolves one found service to a textual address and a port. If it is the first to claim the
 * shared discovered flag, it stops the running discovery and reports the result. A resolve failure
 * only logs, leaving the outcome to another resolve or the timeout.
 */
package app.classroom.network;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.net.InetAddress;
import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceResolveListener implements NsdManager.ResolveListener {
    public final AtomicBoolean discovered;
    public final NsdManager nsdManager;
    public final NetworkResultCallback callback;
    public ServiceResolveListener(final AtomicBoolean discovered, final NsdManager nsdManager, final NetworkResultCallback callback) {
        super();
        this.discovered = discovered;
        this.nsdManager = nsdManager;
        this.callback = callback;
    }

    @Override
    public final void onResolveFailed(final NsdServiceInfo serviceInfo, final int errorCode) {
        serviceInfo.getClass();
        Log.i("CoreS3Discovery", "resolve failed: " + errorCode);
    }

    @Override
    public final void onServiceResolved(final NsdServiceInfo serviceInfo) {
        serviceInfo.getClass();
        // A resolve that loses the race to another resolve or the timeout returns without
        // reporting.
        if (!this.discovered.compareAndSet(false, true)) {
            return;
        }
        final InetAddress host = serviceInfo.getHost();
        // getHost may be null, in which case the callback still receives the resolved port with a
        // null address.
        final String address = host != null ? host.getHostAddress() : null;
        final int port = serviceInfo.getPort();
        Log.i("CoreS3Discovery", "resolved host=" + address + " port=" + port);
        final NsdManager nsdManager = this.nsdManager;
        // The discovery listener is read from the static field because this object holds no
        // reference to it.
        ServiceDiscoveryListener listener = ClassroomSupport.activeDiscovery;
        if (listener != null) {
            try {
                nsdManager.stopServiceDiscovery(listener);
            } catch (final Exception ignored) {
            }
        }
        // Cleared even if stopping threw, so no finished discovery stays recorded as active.
        ClassroomSupport.activeDiscovery = null;
        this.callback.invoke(address, port);
    }
}
