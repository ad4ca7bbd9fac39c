/*
 * Exercises MainActivity through DartSide: channel and plugin registration, the status broadcast
 * relay, the stored connection strategy, the Wi-Fi queries, the one-shot Wi-Fi request with its
 * release delay and timeout, NSD gateway discovery and the smaller methods. Each test gets a fresh
 * DartSide from the field initializer, so the shared static flags are reset before the test runs.
 * Callbacks that the activity registers with the shadow ConnectivityManager and NsdManager are
 * fetched back from those shadows and fired by hand, standing in for the system.
 */
package cr.escuela.asistencia_aula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;

import java.net.InetAddress;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import app.platform.dispatch.TaskDispatcher;
import app.plugin.JustAudioPlugin;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final DartSide dart = new DartSide();
    private final MainActivity activity = dart.activity;
    private final ConnectivityManager cm = activity.getSystemService(ConnectivityManager.class);

    @Test
    public void startRegistersChannelsReceiverPushChannelAndPlugin() {
        Map<String, Object> handlers = activity.engine.messenger.handlers;
        assertTrue(handlers.get(MainActivity.CLASSROOM_CHANNEL) instanceof TaskDispatcher);
        // The status sink is the DartSide itself, because its constructor listened with itself as
        // the EventOutput.
        assertSame(activity.statusSink.sink, dart);
        assertSame(AulaPushService.activeChannel.messenger, activity.engine.messenger);
        assertTrue(activity.engine.plugins.get(0) instanceof JustAudioPlugin);
        assertTrue(handlers.containsKey("com.ryanheise.just_audio.methods"));

        // The broadcast is limited to the app's package, and idle(0) lets the receiver run on the
        // main looper before events is read.
        activity.sendBroadcast(new Intent(MainActivity.STATUS_ACTION).putExtra("status", "joined")
                .setPackage(activity.getPackageName()));
        DartSide.idle(0);
        assertEquals("joined", dart.events.get(0));

        // Destroying the activity must also remove the audio plugin's method channel handler.
        dart.controller.destroy();
        assertFalse(handlers.containsKey("com.ryanheise.just_audio.methods"));
    }

    @Test
    public void connectionStrategyDefaultsToSpecifierAndIsStored() {
        assertEquals("specifier", dart.call("getConnectionStrategy").value);
        dart.call("setConnectionStrategy", "strategy", "manual");
        assertEquals("manual", dart.call("getConnectionStrategy").value);
    }

    @Test
    public void wifiChecks() {
        // With every network cleared, both isOnWifi and bindToClassroomWifi answer false.
        shadowOf(cm).clearAllNetworks();
        assertEquals(false, dart.call("isOnWifi").value);
        assertEquals(false, dart.call("bindToClassroomWifi").value);
        // A cellular network is added first, so the answers show that only the Wi-Fi network, id
        // 6, counts and is the one bound.
        DartSide.addNetwork(cm, 5, NetworkCapabilities.TRANSPORT_CELLULAR, null);
        Network wifi = DartSide.addNetwork(cm, 6, NetworkCapabilities.TRANSPORT_WIFI, null);
        assertEquals(true, dart.call("isOnWifi").value);
        assertEquals(true, dart.call("bindToClassroomWifi").value);
        assertEquals(wifi, cm.getBoundNetworkForProcess());

        android.net.wifi.WifiInfo info = ShadowWifiInfo.newInstance();
        // The system reports the SSID in quotes while the argument has none, so the match must
        // ignore the quotes; a blank ssid answers false.
        shadowOf(info).setSSID("\"Aula-12\"");
        shadowOf(activity.getSystemService(WifiManager.class)).setConnectionInfo(info);
        assertEquals(true, dart.call("isOnClassroomWifi", "ssid", "Aula-12").value);
        assertEquals(false, dart.call("isOnClassroomWifi", "ssid", "Aula-13").value);
        assertEquals(false, dart.call("isOnClassroomWifi", "ssid", " ").value);
    }

    /**
     * Returns the first registered callback. It assumes a request has already been made, otherwise
     * next throws NoSuchElementException.
     */
    private ConnectivityManager.NetworkCallback requested() {
        return shadowOf(cm).getNetworkCallbacks().iterator().next();
    }

    @Test
    public void requestWifiOnceAnswersTrueWhenTheNetworkComes() {
        DartSide.Reply reply = dart.call("requestWifiOnce", "ssid", "Aula-12", "password", "secreto1");
        // idle(0) runs the posted request, so a callback exists before requested() is called.
        DartSide.idle(0);
        Network network = DartSide.addNetwork(cm, 7, NetworkCapabilities.TRANSPORT_WIFI, null);
        requested().onAvailable(network);
        // Idling well past any timeout shows the reply is answered only once, with no later
        // timeout answer.
        DartSide.idle(20_000);
        assertEquals(1, reply.count);
        assertEquals(true, reply.value);
        assertEquals(network, cm.getBoundNetworkForProcess());

        // The next call releases that callback and waits 2.5 s before requesting again.
        ConnectivityManager.NetworkCallback first = activity.networkCallback;
        dart.call("requestWifiOnce", "ssid", "Aula-12");
        assertFalse(shadowOf(cm).getNetworkCallbacks().contains(first));
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        // After 2 400 ms there is still no callback, and at 2 500 ms there is one, so the new
        // request fires exactly at the 2.5 s mark.
        DartSide.idle(2_400);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());
        DartSide.idle(100);
        assertEquals(1, shadowOf(cm).getNetworkCallbacks().size());
    }

    @Test
    public void requestWifiOnceAnswersFalseOnUnavailableOrTimeoutAndNeedsAnSsid() {
        DartSide.Reply unavailable = dart.call("requestWifiOnce", "ssid", "Aula-12");
        DartSide.idle(0);
        // onUnavailable answers false at once and unregisters the callback.
        requested().onUnavailable();
        assertEquals(false, unavailable.value);
        assertTrue(shadowOf(cm).getNetworkCallbacks().isEmpty());

        // The timeout counts from the request, which waits 2.5 s after the release above.
        DartSide.Reply timeout = dart.call("requestWifiOnce", "ssid", "Aula-12", "timeoutMs", 1000);
        DartSide.idle(3_499);
        assertEquals(0, timeout.count);
        DartSide.idle(1);
        assertEquals(false, timeout.value);
        DartSide.idle(20_000);
        assertEquals(1, timeout.count);

        // A call without an ssid fails with bad_args.
        assertEquals("bad_args", dart.call("requestWifiOnce").error);
    }

    private NsdManager.DiscoveryListener discovery() {
        return shadowOf(activity.getSystemService(NsdManager.class)).getDiscoveryListeners("_aula._tcp.").get(0);
    }

    /**
     * Discovery answers off the main thread, so this polls up to 200 rounds of a 10 ms sleep plus
     * idle(0), about 2 s. It returns early once the reply is answered and never fails by itself.
     */
    private static void await(DartSide.Reply reply) throws InterruptedException {
        for (int i = 0; i < 200 && reply.count == 0; i++) {
            Thread.sleep(10);
            DartSide.idle(0);
        }
    }

    @Test
    public void discoverGatewayAnswersTheResolvedService() throws Exception {
        DartSide.Reply reply = dart.call("discoverGateway", "timeoutMs", 300);
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("gateway");
        found.setServiceType("_aula._tcp.");
        discovery().onServiceFound(found);
        NsdManager nsd = activity.getSystemService(NsdManager.class);
        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setHost(InetAddress.getByName("127.0.0.1"));
        resolved.setPort(8443);
        shadowOf(nsd).getResolveListeners(found).get(0).onServiceResolved(resolved);
        await(reply);
        // Sleeping past the 300 ms timeout, then idling, shows that the timeout does not send a
        // second answer.
        Thread.sleep(400);
        DartSide.idle(0);
        assertEquals(1, reply.count);
        // The host comes back as the address string and the port as an int.
        assertEquals(Map.of("host", "127.0.0.1", "port", 8443), reply.value);
    }

    @Test
    public void discoverGatewayAnswersNullOnTimeoutOrFailedStart() throws Exception {
        // With no service found, the 50 ms timeout answers null.
        DartSide.Reply timeout = dart.call("discoverGateway", "timeoutMs", 50);
        await(timeout);
        assertEquals(1, timeout.count);
        assertNull(timeout.value);

        DartSide.Reply failed = dart.call("discoverGateway", "timeoutMs", 60_000);
        // A failed discovery start answers null at once instead of waiting out the 60 s timeout.
        discovery().onStartDiscoveryFailed("_aula._tcp.", 0);
        await(failed);
        assertEquals(1, failed.count);
        assertNull(failed.value);
    }

    @Test
    public void cedulaSettingsAndUnknownMethods() {
        dart.call("setCedula", "cedula", "1-2345-6789");
        assertEquals("1-2345-6789", ClassroomForegroundService.cedula);
        dart.call("openWifiSettings");
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        // An unknown method answers notImplemented rather than an error.
        assertTrue(dart.call("noSuchMethod").notImplemented);
    }
}
