/*
 * Tests ConnectivityReceiver, a broadcast receiver built from a target and a kind, together with
 * NetworkTypeMonitor. Kind 0 classifies the active network reported by the shadow
 * ConnectivityManager into a monitor state. Kind 1 copies the channel-count extra into a
 * capability watcher, and kind 2 notifies a broadcast client. Kind 4 starts a background sync once
 * a connection appears and then unregisters. The listener test calls dispatchState directly to
 * show that listeners hear only changed states.
 */
package app.util;

import static android.net.NetworkInfo.DetailedState.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import app.bandwidth.NetworkTypeListener;
import app.compat.BroadcastClient;
import app.messaging.BackgroundSync;
import app.render.CapabilityWatcher;
import com.google.firebase.messaging.FirebaseMessaging;
import core.AppHolder;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class NetworkTypeMonitorTest {
    final Application app = RuntimeEnvironment.getApplication();

    static void setNet(Context c, NetworkInfo i) {
        shadowOf((ConnectivityManager) c.getSystemService("connectivity")).setActiveNetworkInfo(i);
    }

    /**
     * Builds a network info that is connected or disconnected according to up, with the given type
     * and subtype.
     */
    static NetworkInfo net(int type, int subtype, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? CONNECTED : DISCONNECTED, type, subtype, true, up);
    }

    /**
     * Sets the active network, delivers an empty broadcast and reads the state the monitor settled
     * on.
     */
    int receive(ConnectivityReceiver r, NetworkInfo i) {
        setNet(app, i);
        r.onReceive(app, new Intent());
        return ((NetworkTypeMonitor) r.target).getState();
    }

    @Test
    public void classifiesActiveNetwork() {
        ConnectivityReceiver r = new ConnectivityReceiver(new NetworkTypeMonitor(app), 0);
        // No active network and a disconnected one both map to 1, while a connected type 1 maps to
        // 2.
        assertEquals(1, receive(r, null));
        assertEquals(2, receive(r, net(1, 0, true)));
        assertEquals(1, receive(r, net(1, 0, false)));
        // {type, subtype, expected}
        int[][] cases = {{9, 0, 7}, {7, 0, 8}, {0, 1, 3}, {4, 3, 4}, {5, 18, 2}, {0, 20, 9}, {0, 0, 6}};
        for (int[] k : cases) assertEquals(k[2], receive(r, net(k[0], k[1], true)));
        // The telephony display info is consulted for cellular networks, as the next two
        // assertions check. With override 0, the subtype-13 network keeps state 5.
        ShadowTelephonyManager tm = shadowOf((TelephonyManager) app.getSystemService("phone"));
        tm.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, 3));
        assertEquals(10, receive(r, net(6, 0, true))); // 5, refined to NR NSA
        tm.setTelephonyDisplayInfo(ShadowTelephonyManager.createTelephonyDisplayInfo(13, 0));
        assertEquals(5, receive(r, net(0, 13, true)));
    }

    @Test
    public void tellsListenersOnlyOfChanges() {
        NetworkTypeMonitor m = new NetworkTypeMonitor(app);
        List<Integer> heard = new ArrayList<>();
        NetworkTypeListener l = heard::add;
        m.listeners.add(new WeakReference<>(l));
        m.listeners.add(new WeakReference<>(null));
        // The repeated 2 is not re-sent, so the listener hears 2 and then 3. The kind 0 runner
        // afterwards delivers the current state 3 to the given listener, giving the third entry.
        NetworkTypeMonitor.dispatchState(2, m);
        NetworkTypeMonitor.dispatchState(2, m);
        NetworkTypeMonitor.dispatchState(3, m);
        assertEquals(1, m.listeners.size()); // cleared reference dropped
        new TaskRunner(0, m, l).run();
        assertEquals(List.of(2, 3, 3), heard);
        // A monitor built with the five-argument constructor also accepts dispatched states and
        // reflects them in getState.
        NetworkTypeMonitor given = new NetworkTypeMonitor(0, "wifi", 1, null, null);
        given.listeners.add(new WeakReference<>(l));
        NetworkTypeMonitor.dispatchState(4, given);
        assertEquals(4, given.getState());
        assertEquals(List.of(2, 3, 3, 4), heard);
    }

    @Test
    public void forwardsToWatcherAndClient() {
        CapabilityWatcher w = new CapabilityWatcher();
        // Kind 1 copies the channel-count extra from the intent into the watcher's capabilities.
        new ConnectivityReceiver(w, 1).onReceive(app, new Intent().putExtra("android.media.extra.MAX_CHANNEL_COUNT", 6));
        assertEquals(6, w.capabilities.maxChannelCount);
        int[] n = {0};
        // Kind 2 never reads the intent, so a null one is accepted.
        new ConnectivityReceiver((BroadcastClient) () -> n[0]++, 2).onReceive(app, null);
        assertEquals(1, n[0]);
    }

    @Test
    public void startsSyncOnceConnectedThenUnregisters() throws Exception {
        FirebaseMessaging fm = FirebaseMessaging.getInstance(AppHolder.instance());
        Context c = fm.context;
        SharedPreferences p = c.getSharedPreferences("messaging_stand_in", 0);
        // Cleared so that a token left by an earlier run cannot satisfy the wait below.
        p.edit().clear().commit();
        ConnectivityReceiver r = new ConnectivityReceiver(new BackgroundSync(fm), 4);
        r.register();
        setNet(c, null);
        // With no network, the receiver keeps its target.
        r.onReceive(c, new Intent());
        assertNotNull(r.target);
        setNet(c, net(1, 0, true));
        // Once connected, the receiver starts the sync and drops its target, so later broadcasts
        // do nothing.
        r.onReceive(c, new Intent());
        assertNull(r.target);
        r.onReceive(c, new Intent()); // ignored once started
        // The sync stores its token asynchronously, so this polls up to 500 × 10 ms = 5 s.
        for (int i = 0; i < 500 && p.getString("token", null) == null; i++) Thread.sleep(10);
        assertNotNull(p.getString("token", null));
        // Starting the sync also unregistered the receiver from the application.
        assertTrue(shadowOf((Application) c).getRegisteredReceivers().stream().noneMatch(x -> x.broadcastReceiver == r));
    }
}
