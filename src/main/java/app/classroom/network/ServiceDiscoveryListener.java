/*
 * Receives NsdManager discovery events for one search. Each found service is handed to a new
 * ServiceResolveListener that shares the same discovered flag and callback. Once any resolve, the
 * timeout or a start failure has set the flag, later found services are skipped. The
 * discovery-stopped, start-failed and stop-failed events each clear
 * ClassroomSupport.activeDiscovery, so a later search sees no running discovery.
 */
package app.classroom.network;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

import java.util.concurrent.atomic.AtomicBoolean;

public final class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {
    public final AtomicBoolean discovered;
    public final NsdManager nsdManager;
    public final NetworkResultCallback callback;

    public ServiceDiscoveryListener(final AtomicBoolean discovered, final NsdManager nsdManager, final NetworkResultCallback callback) {
        super();
        this.discovered = discovered;
        this.nsdManager = nsdManager;
        this.callback = callback;
    }

    @Override
    public final void onDiscoveryStarted(final String serviceType) {
        // Calling getClass throws NullPointerException on a null argument, acting as a null check;
        // the same pattern recurs below.
        serviceType.getClass();
        Log.i("CoreS3Discovery", "discovery started for ".concat(serviceType));
    }

    @Override
    public final void onDiscoveryStopped(final String serviceType) {
        serviceType.getClass();
        ClassroomSupport.activeDiscovery = null;
    }

    @Override
    public final void onServiceFound(final NsdServiceInfo service) {
        service.getClass();
        Log.i("CoreS3Discovery", "service found: " + service.getServiceName());
        // This check only avoids starting needless resolves. The resolve listener's compareAndSet
        // still decides which result is reported.
        if (discovered.get()) {
            return;
        }
        // Each found service gets its own resolve listener, so several resolves can be in flight;
        // only the first to claim the flag reports.
        nsdManager.resolveService(service, new ServiceResolveListener(discovered, nsdManager, callback));
    }

    @Override
    public final void onServiceLost(final NsdServiceInfo service) {
        service.getClass();
    }

    @Override
    public final void onStartDiscoveryFailed(final String serviceType, final int errorCode) {
        serviceType.getClass();
        Log.i("CoreS3Discovery", "start discovery failed: " + errorCode);
        ClassroomSupport.activeDiscovery = null;
        // compareAndSet keeps a start failure from reporting after the timeout or a resolve
        // already has.
        if (discovered.compareAndSet(false, true)) {
            this.callback.invoke(null, 0);
        }
    }

    @Override
    public final void onStopDiscoveryFailed(final String serviceType, final int errorCode) {
        serviceType.getClass();
        ClassroomSupport.activeDiscovery = null;
    }
}
