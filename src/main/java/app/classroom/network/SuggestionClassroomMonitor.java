/*
 * A WifiMonitor that offers the classroom SSID to the system as a network suggestion and watches
 * Wi-Fi networks through a ClassroomNetworkCallback. start adds the suggestion and registers the
 * callback. stop undoes both and clears the process binding and the joined state. network and
 * joined are the shared state that the callback and the leak check read, and listener receives
 * state changes.
 */
package app.classroom.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSuggestion;

import cr.escuela.asistencia_aula.ClassroomForegroundService;

import java.util.Collections;
import java.util.List;

import listeners.ConnectionListener;

/**
 * Classroom monitor that suggests the classroom network to the system and binds the process to it
 * while it is connected ({@link ClassroomNetworkCallback}, mode 1).
 */
public final class SuggestionClassroomMonitor implements WifiMonitor {
    public final ClassroomForegroundService service;
    public final String ssid;
    public final String passphrase;
    public Network network;
    public boolean joined;
    public ConnectionListener listener;
    public List<WifiNetworkSuggestion> suggestions;
    public ClassroomNetworkCallback networkCallback;

    public SuggestionClassroomMonitor(ClassroomForegroundService service, String ssid, String passphrase) {
        this.service = service;
        this.ssid = ssid;
        this.passphrase = passphrase;
    }

    @Override
    public String getSsid() { return ssid; }

    @Override
    public void setListener(ConnectionListener l) { this.listener = l; }

    /** The leak check: the same as the manual monitor's for this SSID and joined network. */
    @Override
    public String detectLeak() {
        // A fresh ManualClassroomMonitor is built on every call and given only this monitor's
        // current network, so its check runs against that network and keeps no state between
        // calls.
        ManualClassroomMonitor check = new ManualClassroomMonitor(service, ssid, passphrase);
        check.network = network;
        return check.detectLeak();
    }

    @Override
    public void start() {
        WifiNetworkSuggestion.Builder builder = new WifiNetworkSuggestion.Builder().setSsid(ssid);
        // An empty passphrase leaves the suggestion without any passphrase, as for an open
        // network.
        if (passphrase.length() > 0) builder.setWpa2Passphrase(passphrase);
        // The same list object is kept so that stop removes exactly the suggestion that was added.
        suggestions = Collections.singletonList(builder.build());
        wifiManager().addNetworkSuggestions(suggestions);
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ClassroomNetworkCallback(this, cm, 1);
        // The request matches any Wi-Fi network; the callback is what tells the classroom network
        // apart.
        cm.registerNetworkCallback(new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI).build(), networkCallback);
    }

    @Override
    public void stop() {
        if (suggestions != null) wifiManager().removeNetworkSuggestions(suggestions);
        suggestions = null;
        ConnectivityManager cm = (ConnectivityManager) service.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkCallback != null) {
            // Unregistering a callback that is not registered throws IllegalArgumentException, and
            // ignoring it lets stop run twice or after a failed start.
            try { cm.unregisterNetworkCallback(networkCallback); }
            catch (IllegalArgumentException ignored) {}
        }
        networkCallback = null;
        // Clears the process-wide default network whatever bound it, so after stop, sockets opened
        // without an explicit network go back to the system default.
        cm.bindProcessToNetwork(null);
        joined = false;
        network = null;
    }

    private WifiManager wifiManager() {
        return (WifiManager) service.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
