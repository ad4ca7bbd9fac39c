/*
 * Reacts to Wi‑Fi network events for a classroom monitor and writes the results straight into that
 * monitor's network, joined and listener fields. Mode 0 treats the monitor as a
 * ManualClassroomMonitor, and any other mode treats it as a SuggestionClassroomMonitor. When a
 * Wi‑Fi network's unquoted SSID matches the monitor's ssid, the whole process is bound to that
 * network and "joined" is reported once per join. When that same network is lost, the state is
 * cleared, the process is unbound and "lost" is reported.
 */
package app.classroom.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.util.Log;

import listeners.ConnectionListener;

import kotlin.text.StringsKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * Callback de conectividad compartido por {@link ManualClassroomMonitor} (modo 0) y
 * {@link SuggestionClassroomMonitor} (cualquier otro modo). Enlaza el proceso a la red
 * (bindProcessToNetwork) cuando su SSID coincide con el del aula y lo libera cuando esa misma
 * red se pierde.
 */
public final class ClassroomNetworkCallback extends ConnectivityManager.NetworkCallback {

    /**
     * Must agree with the monitor's class, or the casts below throw ClassCastException.
     */
    public final int mode;
    public final WifiMonitor monitor;
    public final ConnectivityManager connectivityManager;

    /**
     * @param monitor instancia de {@link ManualClassroomMonitor} (modo 0) o de
     *                {@link SuggestionClassroomMonitor} (otros modos)
     * @param connectivityManager servicio usado para amarrar/liberar el proceso
     *                ({@code bindProcessToNetwork})
     * @param mode    0 para el monitor manual; cualquier otro valor para el de sugerencias
     */
    public ClassroomNetworkCallback(WifiMonitor monitor, ConnectivityManager connectivityManager, int mode) {
        this.mode = mode;
        this.monitor = monitor;
        this.connectivityManager = connectivityManager;
    }

    @Override
    public void onCapabilitiesChanged(Network net, NetworkCapabilities caps) {
        if (mode != 0) {
            SuggestionClassroomMonitor suggestion = (SuggestionClassroomMonitor) monitor;
            String ssid = suggestion.ssid;
            // Any transport info that is not a WifiInfo, null included, makes the update be
            // ignored.
            if (!(caps.getTransportInfo() instanceof WifiInfo)) return;
            WifiInfo wi = (WifiInfo) caps.getTransportInfo();
            String s = wi.getSSID();
            // getSSID gives a quoted name, so "\"Aula5\"" is trimmed to Aula5 before it is
            // compared with ssid. A null SSID matches only a null ssid.
            if (Intrinsics.areEqual(s != null ? StringsKt.trim(s, '"') : null, ssid)) {
                // Binding is repeated on every matching capability change. Only the listener call
                // below is gated by joined.
                connectivityManager.bindProcessToNetwork(net);
                suggestion.network = net;
                // joined stops later updates for the same network from firing "joined" again until
                // onLost resets it.
                if (!suggestion.joined) {
                    suggestion.joined = true;
                    Log.i("ClassroomMonitorSuggest", "joined (suggestion) network=" + net
                            + " ssid=" + ssid);
                    ConnectionListener l = suggestion.listener;
                    if (l != null) l.onStateChanged("joined");
                }
            }
            return;
        }

        ManualClassroomMonitor manual = (ManualClassroomMonitor) monitor;
        String ssid = (String) manual.ssid;
        // Only the manual branch checks stopped. After stop(), its updates are dropped.
        if (manual.stopped) return;
        if (!(caps.getTransportInfo() instanceof WifiInfo)) return;
        WifiInfo wi = (WifiInfo) caps.getTransportInfo();
        String s = wi.getSSID();
        if (Intrinsics.areEqual(s != null ? StringsKt.trim(s, '"') : null, ssid)) {
            connectivityManager.bindProcessToNetwork(net);
            manual.network = net;
            if (!manual.joined) {
                manual.joined = true;
                Log.i("ClassroomMonitorManual", "joined (manual) network=" + net
                        + " ssid=" + ssid);
                ConnectionListener l = (ConnectionListener) manual.listener;
                if (l != null) l.onStateChanged("joined");
            }
        }
    }

    @Override
    public void onLost(Network net) {
        if (mode != 0) {
            SuggestionClassroomMonitor suggestion = (SuggestionClassroomMonitor) monitor;
            // Losses of any other network are ignored, and so is a loss while no network is
            // recorded, because equals(null) is false.
            if (!net.equals(suggestion.network)) return;
            String ssid = suggestion.ssid;
            Log.i("ClassroomMonitorSuggest", "lost (suggestion) network=" + net
                    + " ssid=" + ssid);
            suggestion.joined = false;
            suggestion.network = null;
            // Null clears the process binding, so traffic goes back to the default network.
            connectivityManager.bindProcessToNetwork(null);
            ConnectionListener l = suggestion.listener;
            if (l != null) l.onStateChanged("lost");
            return;
        }

        ManualClassroomMonitor manual = (ManualClassroomMonitor) monitor;
        if (!net.equals((Network) manual.network)) return;
        String ssid = (String) manual.ssid;
        Log.i("ClassroomMonitorManual", "lost (manual) network=" + net
                + " ssid=" + ssid);

        manual.joined = false;
        manual.network = null;
        connectivityManager.bindProcessToNetwork(null);

        ConnectionListener l = (ConnectionListener) manual.listener;
        if (l != null) l.onStateChanged("lost");
    }
}
