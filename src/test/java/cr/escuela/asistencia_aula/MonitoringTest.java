/*
 * Checks how ClassroomForegroundService keeps the device on the classroom Wi-Fi under each
 * connection strategy: joining, loss reporting, retry delays, the watchdog, adopting an active
 * network, deferring to a one-shot request, leak detection and the heartbeat. start() sends
 * startMonitoring, takes the service intent the activity started and runs it through one
 * ServiceController. That controller is created on the first start and reused afterwards, so
 * repeated starts reach the same service instance. Monitors are reached through the service's
 * leakMonitor and their fields are read directly. Network callbacks are taken from the shadow
 * ConnectivityManager and fired by hand, and all delays are in looper time moved by DartSide.idle.
 */
package cr.escuela.asistencia_aula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import app.classroom.network.ClassroomNetworkMonitor;
import app.classroom.network.ManualClassroomMonitor;
import app.classroom.network.SuggestionClassroomMonitor;
import core.NetworkFlags;

@RunWith(RobolectricTestRunner.class)
public class MonitoringTest {
    private static final int INTERNET = NetworkCapabilities.NET_CAPABILITY_INTERNET;
    private static final int VALIDATED = NetworkCapabilities.NET_CAPABILITY_VALIDATED;
    private final DartSide dart = new DartSide();
    private final ConnectivityManager cm = dart.activity.getSystemService(ConnectivityManager.class);
    private ServiceController<ClassroomForegroundService> controller;

    /** Starts monitoring from the Dart side and runs the service with the intent that was sent. */
    private ClassroomForegroundService start(Object... args) {
        dart.call("startMonitoring", args);
        Intent intent = shadowOf(dart.activity).getNextStartedService();
        // The first start creates the service, and later starts reuse the controller with the new
        // intent. onStartCommand then runs on the same instance, which is what lets tests see
        // whether the monitor is kept or replaced.
        controller = controller == null ? Robolectric.buildService(ClassroomForegroundService.class, intent).create()
                : controller.withIntent(intent);
        return controller.startCommand(0, 1).get();
    }

    private ConnectivityManager.NetworkCallback onlyCallback() {
        // Asserts exactly one registered callback before returning it, so a stray or missing
        // request fails here.
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    /**
     * Steps the looper 100 ms at a time until the monitor has a request in flight, giving up after
     * 300 000 ms. The result is the wait rounded up to a multiple of 100, so the delays asserted
     * against it must be multiples of 100.
     */
    private long untilRequested(ClassroomNetworkMonitor monitor) {
        long waited = 0;
        while (!monitor.requestInFlight && waited < 300_000) {
            DartSide.idle(100);
            waited += 100;
        }
        return waited;
    }

    @Test
    public void specifierStrategyJoinsOnceAndRetriesWithGrowingDelay() {
        ClassroomForegroundService service = start("ssid", "Aula-12", "password", "secreto1");
        ClassroomNetworkMonitor monitor = (ClassroomNetworkMonitor) service.leakMonitor;
        assertEquals("secreto1", monitor.passphrase);
        ConnectivityManager.NetworkCallback callback = onlyCallback();
        Network network = DartSide.addNetwork(cm, 7, NetworkCapabilities.TRANSPORT_WIFI, null);
        callback.onAvailable(network);
        // The duplicate onAvailable must still produce a single "joined" event.
        callback.onAvailable(network);
        DartSide.idle(0);
        assertEquals(Arrays.asList("joined"), dart.events);
        assertEquals(network, cm.getBoundNetworkForProcess());
        assertTrue(monitor.wifiLock.isHeld());

        // Each retry waits 15, 30, 60, 120, 120 s, then 2.6 s more for the released request.
        for (long delay : new long[] {15_000, 30_000, 60_000, 120_000, 120_000}) {
            callback.onLost(network);
            assertEquals(delay + 2_600, untilRequested(monitor));
        }
        assertNull(cm.getBoundNetworkForProcess());
        assertEquals("lost", dart.events.get(1));
        // After the losses the Wi-Fi lock is released and the field set to null, not merely left
        // unheld.
        assertNull(monitor.wifiLock);

        dart.call("stopMonitoring");
        assertEquals(ClassroomForegroundService.class.getName(),
                shadowOf(dart.activity).getNextStoppedService().getComponent().getClassName());
        // destroy runs the service teardown, which must stop the monitor and unregister its
        // callbacks.
        controller.destroy();
        assertTrue(monitor.stopped);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // A monitor restarted after a stop while joined joins afresh.
        for (int i = 0; i < 2; i++) {
            monitor.start();
            untilRequested(monitor);
            onlyCallback().onAvailable(network);
            monitor.stop();
        }
        DartSide.idle(0);
        assertEquals(3, Collections.frequency(dart.events, "joined"));
        assertNull(monitor.network);
    }

    @Test
    public void watchdogRecoversANetworkThatVanishedWithoutOnLost() {
        ClassroomNetworkMonitor monitor = (ClassroomNetworkMonitor) start("ssid", "Aula-12").leakMonitor;
        Network network = DartSide.addNetwork(cm, 7, NetworkCapabilities.TRANSPORT_WIFI, null);
        onlyCallback().onAvailable(network);
        DartSide.idle(20_000);
        assertTrue(monitor.joined);
        // The network disappears without onLost being called. Within 20 s the monitor must notice,
        // clear joined and report "lost", so the watchdog check runs inside that interval.
        shadowOf(cm).removeNetwork(network);
        shadowOf(cm).setNetworkCapabilities(network, null);
        DartSide.idle(20_000);
        assertFalse(monitor.joined);
        assertTrue(dart.events.contains("lost"));
    }

    @Test
    public void activeClassroomWifiIsAdoptedWithoutARequest() {
        // The active network is connected Wi-Fi and WifiManager reports the matching quoted SSID,
        // so start adopts it directly: joined is set, network is the active one and no request
        // callback is registered.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("\"Aula-12\"");
        shadowOf(dart.activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        ClassroomNetworkMonitor monitor = (ClassroomNetworkMonitor) start("ssid", "Aula-12").leakMonitor;
        assertTrue(monitor.joined);
        assertEquals(cm.getActiveNetwork(), monitor.network);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void oneShotRequestMakesTheMonitorDefer() {
        ClassroomNetworkMonitor monitor = (ClassroomNetworkMonitor) start("ssid", "Aula-12").leakMonitor;
        ConnectivityManager.NetworkCallback monitorRequest = onlyCallback();
        // The one-shot request takes over: the monitor's callback is released, and after 10 s the
        // only callback is the one-shot one, with no monitor request in flight.
        dart.call("requestWifiOnce", "ssid", "Aula-12");
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(monitorRequest));
        DartSide.idle(10_000);
        ConnectivityManager.NetworkCallback oneShot = onlyCallback();
        assertFalse(monitor.requestInFlight);
        oneShot.onAvailable(DartSide.addNetwork(cm, 8, NetworkCapabilities.TRANSPORT_WIFI, null));
        // Once the one-shot request has its network, requestActive is clear and the monitor
        // requests again, leaving two callbacks registered.
        assertFalse(NetworkFlags.requestActive);
        untilRequested(monitor);
        assertEquals(2, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void startNeedsAnSsidAndAClassWindowUnlessForcedAndKeepsOrRestartsTheMonitor() {
        assertEquals("bad_args", dart.call("startMonitoring").error);
        // getValue gives Monday 1 through Sunday 7, so % 7 maps Sunday to 0 and days run 0 to 6,
        // Sunday first.
        int tomorrow = LocalDate.now().plusDays(1).getDayOfWeek().getValue() % 7;
        // The only window is tomorrow from minute 0 to 10, so now is outside it and
        // startMonitoring starts no service.
        dart.call("scheduleClassWindows", "ssid", "Aula-12", "weekJson", "{\"" + tomorrow + "\":[[0,10]]}");
        shadowOf(dart.activity).getNextStartedActivity();
        dart.call("startMonitoring", "ssid", "Aula-12");
        assertNull(shadowOf(dart.activity).getNextStartedService());

        // forceRejoin starts even outside a window. A plain start keeps the running monitor, while
        // a forced one builds a new monitor and stops the old one.
        ClassroomForegroundService service = start("ssid", "Aula-12", "forceRejoin", true);
        Object first = service.leakMonitor;
        assertSame(first, start("ssid", "Aula-12").leakMonitor);
        assertNotSame(first, start("ssid", "Aula-12", "forceRejoin", true).leakMonitor);
        assertTrue(((ClassroomNetworkMonitor) first).stopped);
    }

    /**
     * Shared by the manual and suggestion strategies. Network 7 has no SSID, but it is given the
     * capabilities of network 9, which carry the quoted SSID, so the join is decided by the SSID
     * in the capabilities. The repeated change must bind once and report "joined" once.
     */
    private void joinsAndLosesThroughCapabilities(ClassroomForegroundService service) {
        Network network = DartSide.addNetwork(cm, 7, NetworkCapabilities.TRANSPORT_WIFI, null);
        NetworkCapabilities caps = cm.getNetworkCapabilities(DartSide.addNetwork(cm, 9,
                NetworkCapabilities.TRANSPORT_WIFI, "\"Aula-12\""));
        ConnectivityManager.NetworkCallback callback = onlyCallback();
        callback.onCapabilitiesChanged(network, caps);
        callback.onCapabilitiesChanged(network, caps);
        assertEquals(network, cm.getBoundNetworkForProcess());
        callback.onLost(network);
        DartSide.idle(0);
        assertEquals(Arrays.asList("joined", "lost"), dart.events);
        assertNull(cm.getBoundNetworkForProcess());
        // Networks 7 and 9 have neither INTERNET nor VALIDATED, so nothing counts as a leak. A
        // validated Ethernet network with internet is then reported as "other".
        assertNull(service.leakMonitor.detectLeak());
        DartSide.addNetwork(cm, 22, NetworkCapabilities.TRANSPORT_ETHERNET, null, INTERNET, VALIDATED);
        assertEquals("other", service.leakMonitor.detectLeak());
        controller.destroy();
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
    }

    @Test
    public void manualStrategyBindsWhileTheClassroomNetworkIsUp() {
        dart.call("setConnectionStrategy", "strategy", "manual");
        ClassroomForegroundService service = start("ssid", "Aula-12");
        assertTrue(service.leakMonitor instanceof ManualClassroomMonitor);
        joinsAndLosesThroughCapabilities(service);
    }

    @Test
    public void suggestionStrategySuggestsTheNetworkAndBindsWhileItIsUp() {
        dart.call("setConnectionStrategy", "strategy", "suggestion");
        WifiManager wifi = dart.activity.getSystemService(WifiManager.class);
        ClassroomForegroundService service = start("ssid", "Aula-12", "password", "secreto1");
        assertTrue(service.leakMonitor instanceof SuggestionClassroomMonitor);
        // The suggestion strategy registers the SSID with WifiManager before any join happens.
        assertEquals("Aula-12", wifi.getNetworkSuggestions().get(0).getSsid());
        joinsAndLosesThroughCapabilities(service);
    }

    @Test
    public void heartbeatReportsLeaksWarnsAndPauses() {
        start("ssid", "Aula-12");
        NotificationManager nm = dart.activity.getSystemService(NotificationManager.class);
        // The heartbeat fires every 60 s, and with no network carrying INTERNET and VALIDATED it
        // reports clean.
        DartSide.idle(60_000);
        assertEquals("heartbeat:clean", dart.events.get(0));

        Network cellular = DartSide.addNetwork(cm, 20, NetworkCapabilities.TRANSPORT_CELLULAR, null, INTERNET, VALIDATED);
        DartSide.idle(60_000);
        // A validated cellular network is reported as a cellular leak and posts a warning under
        // notification id 3.
        assertEquals("heartbeat:leak:cellular", dart.events.get(1));
        Notification warning = shadowOf(nm).getNotification(3);
        assertTrue(warning.extras.getString(Notification.EXTRA_TEXT).startsWith("Datos móviles"));

        shadowOf(cm).removeNetwork(cellular);
        DartSide.addNetwork(cm, 21, NetworkCapabilities.TRANSPORT_WIFI, "\"Casa\"", INTERNET, VALIDATED);
        DartSide.idle(60_000);
        // Validated Wi-Fi on a different SSID is reported as a Wi-Fi leak.
        assertEquals("heartbeat:leak:wifi", dart.events.get(2));

        dart.call("pauseHeartbeat");
        DartSide.idle(60_000);
        // While paused, a full minute passes with no new event.
        assertEquals(3, dart.events.size());
        dart.call("resumeHeartbeat");
        shadowOf(cm).clearAllNetworks();
        DartSide.idle(60_000);
        assertEquals("heartbeat:clean", dart.events.get(3));
        // After resuming with no networks left, the report is clean again and the warning
        // notification is cancelled.
        assertNull(shadowOf(nm).getNotification(3));
    }
}
