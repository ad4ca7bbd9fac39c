/*
 * Tests TaskRunner, which is built from a target object and an integer kind and whose run method
 * performs a different action for each kind. Helpers build targets with stub handlers, views and
 * players, so each kind's effect can be read from fields, captured delays, scroll totals or log
 * entries. Kind 10 runs on its own thread and waits on the pool's monitor, so that test
 * coordinates with it by synchronizing on the pool and notifying.
 */
package app.plugin;

import static org.junit.Assert.*;

import android.os.*;
import android.view.MotionEvent;
import android.widget.ListView;
import androidx.appcompat.widget.*;
import apiclient.Client;
import cache.MonitorTask;
import connection.PooledConnection;
import fragments.*;
import java.io.*;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.time.Duration;
import java.util.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import pool.IdlePool;
import rpc.*;
import scrolling.*;
import widgets.*;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    /**
     * One minute in nanoseconds, used to age pooled connections.
     */
    static final long MIN = 60_000_000_000L;
    long delay;
    int scrolled, action = -1;
    MediaPoller p;

    static void run(Object t, int k) {
        new TaskRunner(t, k).run();
    }

    /**
     * Runs kind 0 on a MediaPoller whose handler records the delay of the next scheduled message
     * instead of queuing it. The delay stays -1 when nothing is scheduled.
     */
    long poll(int state, boolean playing) {
        delay = -1;
        p = new MediaPoller(new Handler(Looper.getMainLooper()) {
            public boolean sendMessageAtTime(Message m, long t) { delay = t - SystemClock.uptimeMillis(); return true; }
        }, new MediaPoller.Player() {
            public long getPosition() { return 7; }
            public int getState() { return state; }
            public boolean isPlaying() { return playing; }
        });
        run(p, 0);
        return delay;
    }

    @Test
    public void kind0PollsByState() {
        // The next poll interval follows the player state and playing flag: 200 ms for state 2,
        // 500 ms for state 3 while playing, 1000 ms for state 3 paused, and no reschedule for
        // state 1.
        assertEquals(200, poll(2, false));
        assertEquals(500, poll(3, true));
        assertEquals(1000, poll(3, false));
        assertEquals(-1, poll(1, true));
        assertEquals(7, p.lastPosition);
        // A poller with a null handler and a null player must not throw.
        run(new MediaPoller(null, null), 0);
    }

    /**
     * The popup list records the last touch action, and the target list sums scrolled pixels, so a
     * run's effect can be read from action and scrolled.
     */
    FlingRunner fling(float velocity, long start, long last) {
        var c = RuntimeEnvironment.getApplication();
        FlingRunner f = new FlingRunner();
        f.listView = new PopupListView(c) {
            public boolean onTouchEvent(MotionEvent e) { action = e.getAction(); return true; }
        };
        f.target = new ListView(c) {
            public void scrollListBy(int y) { scrolled += y; }
        };
        f.animating = true;
        ScrollState s = f.scroller;
        s.velocity = velocity;
        s.startTime = start;
        s.lastDeltaTime = last;
        return f;
    }

    @Test
    public void kind2ScrollsResetsAndStops() {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1)); // so stopTime > 0
        long now = SystemClock.uptimeMillis();
        FlingRunner f = fling(2, now - 250, now - 16); // 16 ms * 0.75 * 2
        f.needsCancel = true;
        run(f, 2);
        // 16 ms since lastDeltaTime gives 24 pixels. needsCancel sends one ACTION_CANCEL to the
        // popup and is then cleared, and lastDeltaTime moves to now.
        assertEquals(24, scrolled);
        assertEquals(MotionEvent.ACTION_CANCEL, action);
        assertFalse(f.needsCancel);
        assertEquals(now, f.scroller.lastDeltaTime);
        f = fling(2, 0, 0);
        ScrollState s = f.scroller;
        // needsReset restarts the scroller: startTime and lastDeltaTime become now, stopTime
        // becomes -1 and stopValue becomes 0.5.
        f.needsReset = true;
        s.stopTime = 9;
        run(f, 2);
        assertEquals(List.of(now, -1L, now, .5f), List.of(s.startTime, s.stopTime, s.lastDeltaTime, s.stopValue));
        // With stopTime set, the animation continues while at most 500 ms have passed and ends at
        // 501 ms.
        s.stopTime = now - 500;
        run(f, 2);
        assertTrue(f.animating);
        s.stopTime = now - 501;
        run(f, 2);
        assertFalse(f.animating);
        // Once animation has stopped, run does nothing, so needsReset stays set.
        f.needsReset = true;
        run(f, 2);
        assertTrue(f.needsReset);
        // A scroller with zero velocity also ends the animation.
        run(f = fling(0, 0, 1), 2);
        assertFalse(f.animating);
        run(fling(2, 0, 0), 2); // never started
        // Only the never-started case logs under "Logger", and neither of the last two runs
        // scrolls, so the total stays 24.
        assertEquals(1, ShadowLog.getLogsForTag("Logger").size());
        assertEquals(24, scrolled);
    }

    @Test
    public void otherKinds() {
        ClassroomClient rc = new ClassroomClient();
        // Running kind 1 twice on the same client completes its result exceptionally with a
        // TIMEOUT cause and logs once under "Rpc".
        run(rc, 1);
        run(rc, 1);
        assertEquals("TIMEOUT", assertThrows(RuntimeException.class, rc.result::join).getCause().getMessage());
        assertEquals(1, ShadowLog.getLogsForTag("Rpc").size());
        Client c = new Client();
        run(c, 3);
        // Kind 3 on the client and kind 15 on a refresh task each call refresh once, giving 2.
        run((tasks.Task) c::refresh, 15);
        assertEquals(2, c.refreshCount);
        c.apiClient = new com.google.android.gms.common.internal.BaseGmsClient();
        compat.ClientHolder h = new compat.ClientHolder();
        h.client = c;
        // Kind 4 disconnects the holder's API client with the signed-out reason.
        run(h, 4);
        assertFalse(c.apiClient.connected);
        assertEquals("com.google.android.gms.common.internal.BaseGmsClient disconnecting because it was signed out.", c.apiClient.disconnectReason);
        // Kind 5 dereferences its target, so a null target throws NullPointerException.
        assertThrows(NullPointerException.class, () -> run(null, 5));
        PopupListView v = new PopupListView(RuntimeEnvironment.getApplication());
        v.pendingAction = v::clearFocus;
        // Kind 8 runs the popup's pending action and clears it.
        run(v, 8);
        assertNull(v.pendingAction);
        Toolbar t = new Toolbar();
        // Kind 9 tolerates a missing menu view or presenter and, once both exist, hides a showing
        // overflow menu.
        run(t, 9);
        t.menuView = new ActionMenuView();
        run(t, 9);
        t.menuView.presenter = new OverflowMenuPresenter();
        t.menuView.presenter.showing = true;
        run(t, 9);
        assertFalse(t.menuView.presenter.showing);
        FragmentNode n = new FragmentNode();
        n.pendingState = "s";
        // Kind 13 copies pendingState into state, and a second run leaves it unchanged.
        run(n, 13);
        run(n, 13);
        assertEquals("s", n.state);
        StateHost sh = new StateHost();
        run(sh, 14);
        assertTrue(sh.visible);
        WorkerHost w = new WorkerHost();
        Worker wk = new Worker();
        wk.queued.add(1);
        w.worker = wk;
        // Kind 99 on a WorkerHost sends the worker's queued item.
        run(w, 99);
        assertEquals(List.of(1), wk.sent);
        wakelock.WakeLockHolder wl = new wakelock.WakeLockHolder() {
            public void forceRelease() { refCount--; }
        };
        wl.refCount = 3;
        run(wl, 16);
        assertEquals(0, wl.refCount); // reset to 1, then released
    }

    /**
     * The idle timestamp is set the given number of minutes in the past.
     */
    PooledConnection conn(IdlePool p, long idleMinutes) {
        PooledConnection c = new PooledConnection();
        c.socket = new Socket();
        c.idleAtNanos = System.nanoTime() - idleMinutes * MIN;
        p.connections.add(c);
        return c;
    }

    @Test(timeout = 10000)
    public void kind10EvictsIdleThenWaits() throws Exception {
        IdlePool p = new IdlePool();
        p.keepAliveNanos = 60 * MIN;
        p.maxIdleConnections = 1;
        p.cleanupRunning = true;
        // used has been idle 120 minutes but holds a call reference, so it is kept. With
        // maxIdleConnections 1, only one of the two truly idle connections may stay.
        PooledConnection used = conn(p, 120), old = conn(p, 40), last = conn(p, 30);
        used.calls.add(new WeakReference<>(this));
        Thread t = new Thread(new TaskRunner(p, 10));
        t.start();
        while (t.getState() != Thread.State.TIMED_WAITING) Thread.yield();
        synchronized (p) { // old evicted as beyond max idle; last waits 30 min
            assertEquals(List.of(used, last), new ArrayList<>(p.connections));
            p.connections.remove(used);
            // Shortening keepAlive to 20 minutes and notifying wakes the runner. It then evicts
            // last (idle 30 minutes), finds the pool empty, exits and clears cleanupRunning.
            p.keepAliveNanos = 20 * MIN;
            p.notifyAll();
        }
        t.join();
        assertTrue(old.socket.isClosed() && last.socket.isClosed() && p.connections.isEmpty());
        // used was removed by the test rather than evicted, so its socket stays open.
        assertFalse(used.socket.isClosed() || p.cleanupRunning);
    }

    @Test
    public void kind11FlushesAndCommits() throws IOException {
        MonitorTask m = new MonitorTask();
        StringWriter sw = new StringWriter();
        m.output = sw;
        m.pendingCount = 2;
        // Not yet initialized, kind 11 writes nothing. Once initialized but closed, it still
        // writes nothing.
        run(m, 11);
        m.initialized = m.closed = true;
        run(m, 11);
        assertEquals("", sw.toString());
        m.closed = false;
        // Initialized and open, it writes a COMMIT line with the pending count 2 and resets the
        // count to 0.
        run(m, 11);
        assertEquals("COMMIT 2\n", sw.toString());
        assertEquals(0, m.pendingCount);
        // Closing the wrapper makes every later write to it fail.
        Writer closed = new BufferedWriter(sw);
        closed.close();
        m.output = closed;
        // The failing writer sets trimFailed, and with nothing pending no rebuild is attempted.
        run(m, 11);
        assertTrue(m.trimFailed);
        assertFalse(m.rebuildFailed);
        m.pendingCount = 1;
        // With one entry pending, the rebuild fails too: output is replaced by an ErrorResult and
        // the count is kept.
        run(m, 11);
        assertTrue(m.rebuildFailed && m.output instanceof buffers.ErrorResult);
        assertEquals(1, m.pendingCount);
    }
}
