/*
 * Lets a one-shot network request take over from a running ClassroomNetworkMonitor. cancel drops
 * the monitor's own request, stamps the release time in NetworkFlags.lastReleaseAt and queues a
 * fresh ClassroomRetryTask for the monitor.
 */
package app.platform.dispatch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;

import app.classroom.network.ClassroomNetworkMonitor;
import app.classroom.network.ClassroomRetryTask;
import core.NetworkFlags;

/** Makes a running {@link ClassroomNetworkMonitor} give way to a one-shot network request. */
public final class OneShotCallback {
    public final ClassroomNetworkMonitor monitor;
    public final int kind;

    public OneShotCallback(ClassroomNetworkMonitor monitor, int kind) {
        this.monitor = monitor;
        this.kind = kind;
    }

    /** Releases the monitor's request; its retry defers while the one-shot request runs. */
    public void cancel() {
        ClassroomNetworkMonitor m = monitor;
        // The release time is stamped only when a request was actually held; the monitor's fields
        // are cleared in either case.
        if (m.networkCallback != null) {
            ConnectivityManager cm = (ConnectivityManager) m.service.getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                cm.unregisterNetworkCallback(m.networkCallback);
            } catch (IllegalArgumentException ignored) {
            }
            NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
        }
        m.networkCallback = null;
        m.requestInFlight = false;
        // Every pending message on the monitor's handler is dropped, so afterwards only the retry
        // posted below remains queued.
        m.mainHandler.removeCallbacksAndMessages(null);
        // A stopped monitor gets no retry; otherwise its retry task runs 5000 ms later.
        if (!m.stopped) {
            m.mainHandler.postDelayed(new ClassroomRetryTask(m, 0), 5000);
        }
    }
}
