package app.classroom.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import app.platform.dispatch.OneShotCallback;
import app.plugin.TaskRunner;

import listeners.ConnectionListener;

import cr.escuela.asistencia_aula.ClassroomForegroundService;

import core.NetworkFlags;

import callbacks.NetworkCallback;

import wifi.WifiRequest;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.util.List;

/**
 * Mantiene el enlace Wi‑Fi al aula mientras dura la sesión.
 *
 * <p>La red se pide con {@code WifiNetworkSpecifier}. Al unirse a ella, el proceso entero queda
 * enlazado a esa red ({@code bindProcessToNetwork}) y se mantiene un
 * {@link android.net.wifi.WifiManager.WifiLock}. Si la red se pierde, se vuelve a intentar con una
 * espera creciente (ver {@link #onNetworkLost}).</p>
 */
public final class ClassroomNetworkMonitor implements WifiMonitor {

    private static final String TAG = "ClassroomNetworkMonitor";

    public final ClassroomForegroundService service;
    public final String ssid;
    public final String passphrase;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final long retryBaseDelay = 15_000L;
    public final long maxRetryDelay = 120_000L;
    public final Handler watchdogHandler = new Handler(Looper.getMainLooper());
    public final long watchdogInterval = 20_000L;
    public final Handler delayHandler = new Handler(Looper.getMainLooper());

    public ConnectionListener listener;
    public NetworkCallback networkCallback;
    public Network network;
    public WifiManager.WifiLock wifiLock;
    public boolean joined, stopped;
    public int retryCount;
    public boolean requestInFlight;
    public long requestStartedAt;
    /** Si está activo, no se programa la espera posterior a la petición en API < 33. */
    public boolean ssidHidden;
    public final TaskRunner watchdogTask = new TaskRunner(this, 7);

    public ClassroomNetworkMonitor(ClassroomForegroundService service, String ssid, String passphrase) {
        this.service    = service;
        this.ssid       = ssid;
        this.passphrase = passphrase;
    }

    @Override
    public String getSsid() { return ssid; }

    @Override
    public void setListener(ConnectionListener l) { this.listener = l; }

    @Override
    public void start() {
        stopped = false;
        NetworkFlags.pending = new OneShotCallback(this, 1);
        requestClassroomNetwork();
        // Removing first keeps repeated start() calls from queueing a second watchdog.
        watchdogHandler.removeCallbacks(watchdogTask);
        watchdogHandler.postDelayed(watchdogTask, watchdogInterval);
    }

    @Override
    public void stop() {
        // Flags are reset before unregistering, so any task or callback still running sees
        // stopped.
        stopped = true;
        NetworkFlags.pending = null;
        requestInFlight = false;
        retryCount = 0;
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);
        watchdogHandler.removeCallbacks(watchdogTask);

        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        wifiLock = null;

        ConnectivityManager cm =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            // The platform throws IllegalArgumentException for a callback that is no longer
            // registered; that case is ignored.
            try { cm.unregisterNetworkCallback(networkCallback); }
            catch (IllegalArgumentException ignored) {}
            // The release time feeds the 2.5 s gap enforced before the next request.
            NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
        }
        networkCallback = null;
        cm.bindProcessToNetwork(null);
        joined = false;
        network = null;
    }

    /**
     * Devuelve el tipo de transporte ("cellular", "wifi" u "other") de la primera red con internet
     * validado que no sea la del aula, o {@code null} si no hay ninguna.
     */
    @Override
    public String detectLeak() {
        ConnectivityManager cm =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network n : cm.getAllNetworks()) {
            // When network is null, equals() is false, so every network is considered.
            if (n.equals(network)) continue;
            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps == null) continue;

            String nssid = null;
            WifiInfo wifiInfo = null;
            TransportInfo ti = caps.getTransportInfo();
            if (ti instanceof WifiInfo) wifiInfo = (WifiInfo) ti;
            if (wifiInfo != null) {
                nssid = wifiInfo.getSSID();
                if (nssid != null) nssid = StringsKt.trim(nssid, '"');
                // The classroom Wi‑Fi is skipped by SSID even when it is a different Network
                // object.
                if (Intrinsics.areEqual(nssid, ssid)) continue;
            }

            // The first qualifying network in getAllNetworks() order wins. Cellular is preferred
            // over Wi‑Fi only for the same network.
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
                return "other";
            }
        }
        return null;
    }

    /* ── Conexión ─────────────────────────────────────────────────────────── */

    public void onNetworkAvailable(Network net) {
        ConnectivityManager cm =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Binding routes all sockets of the process through this network until
        // bindProcessToNetwork(null) runs in stop() or onNetworkLost().
        cm.bindProcessToNetwork(net);
        this.network = net;
        if (wifiLock == null || !wifiLock.isHeld()) {
            WifiManager wm = (WifiManager)
                    service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF,
                    "aulanet:classroom");
            // Not reference counted, so a single release() drops the lock however many times it
            // was acquired. A lock that is already held is not acquired again.
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
        // Listeners hear "joined" only on the transition, not on every availability event.
        if (!joined) {
            joined = true;
            if (listener != null) listener.onStateChanged("joined");
        }
    }

    public void onNetworkLost() {
        ConnectivityManager cm =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        joined  = false;
        network = null;
        requestInFlight = false;
        if (wifiLock != null && wifiLock.isHeld()) wifiLock.release();
        wifiLock = null;
        cm.bindProcessToNetwork(null);
        if (listener != null) listener.onStateChanged("lost");

        // This clears every pending task on mainHandler, not only retries, so at most one retry is
        // queued after a loss.
        mainHandler.removeCallbacksAndMessages(null);
        // Espera creciente: retryBaseDelay × 2^min(retryCount, 3), con tope en maxRetryDelay.
        long delay = Math.min(retryBaseDelay * (1L << Math.min(retryCount, 3)), maxRetryDelay);
        // In this class retryCount returns to zero only in stop() and when an already connected
        // classroom network is adopted.
        retryCount++;
        if (!stopped) {
            mainHandler.postDelayed(new ClassroomRetryTask(this, 4), delay);
        }
    }

    /**
     * Solicita la red Wi‑Fi del aula, adoptando una conexión existente si se puede.
     *
     * <p>Antes de pedir nada se consulta la red activa: si ya es la red Wi‑Fi del aula, se adopta
     * en vez de pedir otra.</p>
     *
     * @see #onNetworkLost
     */
    public void requestClassroomNetwork() {
        ConnectivityManager cm =
                (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Si la red activa ya es la Wi‑Fi del aula, se adopta en vez de pedir otra.
        Network active = cm.getActiveNetwork();
        if (active != null) {
            NetworkCapabilities ac = cm.getNetworkCapabilities(active);
            boolean activeIsClassroom = false;
            if (ac != null && ac.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                WifiManager wm = (WifiManager)
                        service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo connectionInfo = wm.getConnectionInfo();
                String connectedSsid = connectionInfo != null ? connectionInfo.getSSID() : null;
                String current = connectedSsid != null ? StringsKt.trim(connectedSsid, '"') : null;
                activeIsClassroom = Intrinsics.areEqual(current, ssid);
            }
            if (activeIsClassroom) {
                Log.i(TAG, "requestClassroomNetwork: already connected to " + ssid
                        + " via " + active + " -- adopting instead of requesting");
                retryCount = 0;
                onNetworkAvailable(active);
                return;
            }
        }

        // Guarda contra doble disparo: si ya hay una request en vuelo para este mismo
        // SSID, no crear otra encima (ver requestInFlight).
        if (requestInFlight) {
            Log.i(TAG, "requestClassroomNetwork: a request for " + ssid
                    + " is already in flight -- skipping duplicate");
            return;
        }

        if (NetworkFlags.requestActive) {
            Log.i(TAG, "requestClassroomNetwork: a one-shot request is active -- deferring 5s");
            mainHandler.removeCallbacksAndMessages(null);
            if (!stopped) {
                mainHandler.postDelayed(new ClassroomRetryTask(this, 0), 5000);
            }
            return;
        }

        // A still registered callback is released here, which stamps lastReleaseAt with the
        // current time. The 2.5 s check below then always defers this call, and the request
        // happens on the retry.
        if (networkCallback != null) {
            try { cm.unregisterNetworkCallback(networkCallback); }
            catch (IllegalArgumentException ignored) {}
            NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
        }
        networkCallback = null;

        // Tras liberar una request se esperan al menos 2,5 s antes de pedir otra.
        long gapLeft = (NetworkFlags.lastReleaseAt + 2500L)
                - SystemClock.elapsedRealtime();
        if (gapLeft > 0) {
            mainHandler.removeCallbacksAndMessages(null);
            if (!stopped) {
                mainHandler.postDelayed(new ClassroomRetryTask(this, 1), gapLeft + 100);
            }
            return;
        }

        // En API < 33, si el último escaneo no incluye el SSID del aula, no se pide la red
        // y se vuelve a comprobar en 10 s.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            PresenceState visibility = PresenceState.UNKNOWN;
            try {
                WifiManager wm = (WifiManager)
                        service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                try {
                    // A failed scan is ignored; getScanResults() then returns whatever results the
                    // system already holds.
                    wm.startScan();
                } catch (Exception ignored) {}
                List<ScanResult> scanResults = wm.getScanResults();
                // An empty scan list leaves visibility UNKNOWN, and so does a SecurityException,
                // and the request still goes ahead. Only a non-empty list lacking the SSID counts
                // as ABSENT.
                if (!scanResults.isEmpty()) {
                    PresenceState found = PresenceState.ABSENT;
                    for (ScanResult result : scanResults) {
                        // ScanResult.SSID is compared as is, while SSIDs from WifiInfo are first
                        // stripped of surrounding quotes.
                        if (Intrinsics.areEqual(result.SSID, ssid)) {
                            ClassScheduler.resolveBssid(service, ssid);
                            found = PresenceState.VISIBLE;
                            break;
                        }
                    }
                    visibility = found;
                }
            } catch (SecurityException ignored) {}

            if (visibility == PresenceState.ABSENT) {
                Log.i(TAG, "\"" + ssid + "\" is not on the air yet -> not asking (no system dialog);"
                        + " re-checking in 10s");
                mainHandler.removeCallbacksAndMessages(null);
                if (!stopped) {
                    mainHandler.postDelayed(new ClassroomRetryTask(this, 2), 10000);
                }
                return;
            }
        }

        ClassScheduler classScheduler = ClassScheduler.ALTERNATE;
        WifiRequest specAndHidden = classScheduler.buildSpecifier(service, ssid, passphrase);
        WifiNetworkSpecifier specifier = specAndHidden.specifier;
        ssidHidden = specAndHidden.hidden;

        // Removing INTERNET lets a classroom network with no internet access still satisfy the
        // request.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier)
                .build();

        NetworkCallback callback = new NetworkCallback(this, 1);
        requestInFlight = true;
        networkCallback = callback;
        requestStartedAt = SystemClock.elapsedRealtime();
        // Timeout de 5 minutos.
        cm.requestNetwork(request, callback, 300_000);

        // En API < 33, salvo que ssidHidden esté activo, se programa una comprobación a los 8 s.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && !ssidHidden) {
            delayHandler.removeCallbacksAndMessages(null);
            delayHandler.postDelayed(new ClassroomRetryTask(this, 5), 8000);
        }
    }
}
