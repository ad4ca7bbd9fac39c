/*
 * Watches Wi‑Fi networks through a mode‑0 ClassroomNetworkCallback. That callback writes the
 * joined network, the joined flag and the listener back into this object's public fields. start()
 * registers the callback, and stop() unregisters it, unbinds the process and resets that state.
 * The notification constructors store icon, title, intent and extras in the same fields, and
 * buildAction() reads them back out. What each field holds therefore depends on the constructor
 * used.
 */
package app.classroom.network;

import android.app.PendingIntent;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.TransportInfo;
import android.net.wifi.WifiInfo;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;

import listeners.ConnectionListener;

import cr.escuela.asistencia_aula.ClassroomForegroundService;

import kotlin.text.StringsKt;

import actions.ActionHelper;

import notifications.ActionInput;
import notifications.NotificationAction;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Monitor del aula en modo manual: registra un {@link ClassroomNetworkCallback} para las redes
 * Wi‑Fi y, cuando aparece la del aula, el proceso queda enlazado a ella
 * ({@code bindProcessToNetwork}) hasta que esa red se pierde o se detiene el monitor.
 *
 * <p>La misma clase sirve además para construir una {@link NotificationAction} a partir de un
 * icono, un título, un {@link PendingIntent} y unos extras (ver {@link #buildAction()}).</p>
 */
public final class ManualClassroomMonitor implements WifiMonitor {

    /**
     * Holds the ClassroomForegroundService or an IconCompat, depending on the constructor. The
     * monitor methods cast it to the service, and buildAction casts it to IconCompat.
     */
    public final Object service;
    public final CharSequence ssid;

    /**
     * The callback stores the joined Network here. buildAction instead reads this field as a list
     * of pending inputs, which the notification constructor leaves null.
     */
    public Object network;
    public Object networkCallback;
    public boolean joined, stopped;
    public Object listener;

    /**
     * Puts the icon in service, the length‑limited title in ssid, the intent in networkCallback
     * and the extras in listener. It sets joined and stopped to true, and buildAction passes them
     * on as its last two arguments.
     */
    public ManualClassroomMonitor(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras) {
        this.joined = true;
        this.stopped = true;
        this.service = icon;
        this.ssid = NotificationCompat.Builder.limitCharSequenceLength(title);
        this.networkCallback = intent;
        this.listener = extras;
        this.network = null;
    }

    public ManualClassroomMonitor(int icon, String title, PendingIntent intent) {
        // An icon of 0 gives a null IconCompat. The extras start as an empty Bundle.
        this(icon != 0 ? IconCompat.createWithResource(null, "", icon) : null, title, intent, new Bundle());
    }

    public ManualClassroomMonitor(ClassroomForegroundService service, String ssid, String passphrase) {
        this.service = service;
        this.ssid    = ssid;
    }

    @Override
    public void setListener(ConnectionListener l) { this.listener = l; }

    @Override
    public String getSsid() { return (String) ssid; }

    /**
     * Example: with validated mobile data and the classroom Wi‑Fi joined, the joined network is
     * skipped and "cellular" is returned. Null means no other network has validated internet.
     */
    @Override
    public String detectLeak() {
        ConnectivityManager cm = (ConnectivityManager)
                ((ClassroomForegroundService) service).getSystemService(Context.CONNECTIVITY_SERVICE);
        for (Network n : cm.getAllNetworks()) {
            // Intrinsics.areEqual covers a null network, which means nothing has been joined yet.
            if (Intrinsics.areEqual(n, (Network) network)) continue;

            NetworkCapabilities caps = cm.getNetworkCapabilities(n);
            if (caps == null) continue;

            String nssid = null;
            WifiInfo wifiInfo = null;
            TransportInfo ti = caps.getTransportInfo();
            if (ti instanceof WifiInfo) wifiInfo = (WifiInfo) ti;
            if (wifiInfo != null) {
                nssid = wifiInfo.getSSID();
                if (nssid != null) nssid = StringsKt.trim(nssid, '"');
                if (Intrinsics.areEqual(nssid, (String) ssid)) continue;
            }

            // A network needs both INTERNET and VALIDATED. Cellular is tested before Wi‑Fi, so a
            // network with both transports reports "cellular".
            if (caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    && caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return "cellular";
                if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return "wifi";
                return "other";
            }
        }
        return null;
    }

    @Override
    public void start() {
        stopped = false;
        ConnectivityManager cm = (ConnectivityManager)
                ((ClassroomForegroundService) service).getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only the Wi‑Fi transport is added here, and SSID matching is left to the callback.
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .build();

        ClassroomNetworkCallback cb = new ClassroomNetworkCallback(this, cm, 0);
        cm.registerNetworkCallback(request, cb);
        networkCallback = cb;
    }

    @Override
    public void stop() {
        stopped = true;
        ConnectivityManager cm = (ConnectivityManager)
                ((ClassroomForegroundService) service).getSystemService(Context.CONNECTIVITY_SERVICE);
        // IllegalArgumentException from unregistering is swallowed, so stop() still resets the
        // binding and state.
        ClassroomNetworkCallback cb = (ClassroomNetworkCallback) networkCallback;
        if (cb != null) {
            try { cm.unregisterNetworkCallback(cb); }
            catch (IllegalArgumentException ignored) {}
        }
        networkCallback = null;
        cm.bindProcessToNetwork(null);
        joined = false;
        network = null;
    }

    /**
     * Any element in the list held by network makes this call ActionHelper.fail() and return null.
     * Nothing fills either input list, so the arrays built below come out null.
     */
    public NotificationAction buildAction() {
        ArrayList<ActionInput> remoteInputs         = new ArrayList<>();
        ArrayList<ActionInput> dataOnlyRemoteInputs = new ArrayList<>();
        ArrayList<?> pendingInputs = (ArrayList<?>) network;
        if (pendingInputs != null) {
            Iterator<?> it = pendingInputs.iterator();
            if (it.hasNext()) {
                it.next();
                ActionHelper.fail();
                return null;
            }
        }
        ActionInput[] remoteInputArray = remoteInputs.isEmpty()
                ? null
                : remoteInputs.toArray(new ActionInput[remoteInputs.size()]);
        ActionInput[] dataOnlyRemoteInputArray = dataOnlyRemoteInputs.isEmpty()
                ? null
                : dataOnlyRemoteInputs.toArray(new ActionInput[dataOnlyRemoteInputs.size()]);
        // On an object built with the service constructor, this cast throws ClassCastException.
        IconCompat icon = (IconCompat) service;
        return new NotificationAction(icon, ssid, (PendingIntent) networkCallback,
                (Bundle) listener, dataOnlyRemoteInputArray, joined, stopped);
    }
}
