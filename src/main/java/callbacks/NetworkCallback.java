/*
 * Forwards the system's callbacks for a ClassroomNetworkMonitor's Wi-Fi request to that monitor,
 * keeping the monitor's requestInFlight and networkCallback fields in step with the request.
 */
package callbacks;

import android.net.ConnectivityManager;
import android.net.Network;

import app.classroom.network.ClassroomNetworkMonitor;
import app.classroom.network.ClassroomRetryTask;

/** The request callback of a {@link ClassroomNetworkMonitor}. */
public final class NetworkCallback extends ConnectivityManager.NetworkCallback {
    public final ClassroomNetworkMonitor monitor;
    public final int kind;

    public NetworkCallback(ClassroomNetworkMonitor monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    @Override
    public void onAvailable(Network network) {
        // Cleared before delegating, so the monitor sees no request pending while it handles the
        // new network.
        monitor.requestInFlight = false;
        monitor.onNetworkAvailable(network);
    }

    @Override
    public void onLost(Network network) {
        // onLost leaves the request registered and the monitor's fields untouched.
        monitor.onNetworkLost();
    }

    @Override
    public void onUnavailable() {
        // The system has already released the request.
        monitor.requestInFlight = false;
        monitor.networkCallback = null;
        if (!monitor.stopped) {
            // A stopped monitor schedules nothing; otherwise the retry waits retryBaseDelay.
            monitor.mainHandler.postDelayed(new ClassroomRetryTask(monitor, 3), monitor.retryBaseDelay);
        }
    }
}
