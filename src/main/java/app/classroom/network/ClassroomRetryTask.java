/*
 * Runs one deferred step for a ClassroomNetworkMonitor, chosen by kind. Every kind except 5
 * requests the classroom network again, and is skipped once the monitor is stopped. Kind 5 checks
 * every 8 seconds for the classroom access point. Once resolveBssid finds and stores its BSSID,
 * kind 5 drops the current callback and requests the network again.
 */
package app.classroom.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import core.NetworkFlags;

/** Deferred work of a {@link ClassroomNetworkMonitor}. Kind 5 replaces a
 *  name-only request with a BSSID-pinned one once the access point is
 *  visible; every other kind requests the classroom network again unless
 *  the monitor was stopped. */
public final class ClassroomRetryTask implements Runnable {
    public final int kind;
    public final ClassroomNetworkMonitor monitor;

    public ClassroomRetryTask(ClassroomNetworkMonitor monitor, int kind) {
        this.kind = kind;
        this.monitor = monitor;
    }

    @Override
    public void run() {
        final ClassroomNetworkMonitor _t = this.monitor;
        switch (kind) {
            case 0:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
            case 1:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
            case 2:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
            case 3:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
            case 4:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
            case 5:
                // Polling ends once the monitor is stopped, has joined, the SSID is hidden or no
                // request is outstanding. This return also skips the re-post, so no further kind-5
                // task is queued.
                if (_t.stopped || _t.joined || _t.ssidHidden || !_t.requestInFlight) return;
                String bssid = ClassScheduler.resolveBssid(_t.service, _t.ssid);
                if (bssid == null) {
                    // Not visible yet: look again later.
                    _t.delayHandler.removeCallbacksAndMessages(null);
                    _t.delayHandler.postDelayed(
                            new ClassroomRetryTask(_t, 5),
                            8000L);
                    return;
                }
                Log.i(
                        "ClassroomNetworkMonitor",
                        "\"" + _t.ssid + "\" is now visible @ " + bssid
                                + " -> replacing the name-only request with a pinned one");
                ConnectivityManager cm = (ConnectivityManager)
                        _t.service.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (_t.networkCallback != null) {
                    try {
                        cm.unregisterNetworkCallback(_t.networkCallback);
                    } catch (IllegalArgumentException ignored) {
                    }
                    // Records the release on the elapsed-realtime clock, which keeps counting
                    // through deep sleep.
                    NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
                }

                // Drop the name-only request and issue a new (pinned) one.
                _t.networkCallback = null;
                // Cleared before the new request so the dropped one no longer counts as in flight.
                // Pending main-handler messages are removed too.
                _t.requestInFlight = false;
                _t.mainHandler.removeCallbacksAndMessages(null);
                _t.requestClassroomNetwork();
                break;
            default:
                if (!_t.stopped) _t.requestClassroomNetwork();
                break;
        }
    }
}
