/*
 * Tests app.util.TaskRunner, constructed from a kind, a target and an argument, whose run performs
 * one action per kind. The player helpers build a PlayerImpl over a two-period composite timeline
 * with one pending acknowledgement, so kind 7 info updates can be checked through its recorded
 * updates list. Other tests cover a serial executor, deferred providers, thread settings, futures,
 * seek indexes, and the LongArrayList and LongRingBuffer collections.
 */
package app.util;

import static org.junit.Assert.*;

import android.os.*;
import android.os.Process;
import app.callback.CallbackHolder;
import app.compat.SerialExecutor;
import app.components.DeferredProvider;
import app.components.LazySet;
import app.config.AudioConfig;
import app.executor.SettableTask;
import app.executor.ThreadSettings;
import app.extract.SeekIndex;
import app.future.BaseFuture;
import app.inject.ValueProvider;
import app.media.MediaTimeline;
import app.media.PeriodInfo;
import app.messaging.ValueTask;
import app.player.*;
import app.render.AudioOutputRenderer;
import app.render.RendererEvents;
import app.seek.UnseekableIndex;
import app.source.PeriodId;
import app.source.SourcePeriod;
import java.util.*;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import tasks.CompletionSource;
import tasks.Dispatch;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnerTest {
    /**
     * Long.MIN_VALUE + 1, the position recorded when no discontinuity applies, also passed to kind
     * 21 as a duration.
     */
    static final long UNSET = Long.MIN_VALUE + 1;
    static final PeriodId A = new PeriodId("a", -1);
    /**
     * Period "a" has offset 500,000 us, so a requested 2,000,000 us in it is recorded as 2,000,000
     * + 500,000 = 2,500,000.
     */
    static final MediaTimeline TWO = new CompositeTimeline(tl("a", 500_000), tl("b", 0));

    static void run(int kind, Object p, Object a) {
        new TaskRunner(kind, p, a).run();
    }

    static MediaTimeline tl(String uid, long offset) {
        PeriodInfo p = new PeriodInfo();
        p.uid = uid;
        p.offsetUs = offset;
        return new MediaTimeline(p);
    }

    /**
     * The current state sits in period A at position 7, which the k7 no-change case matches.
     * maskingWindowIndex 5 shows whether an update resets it.
     */
    static PlayerImpl player(int holders) {
        PlayerImpl p = new PlayerImpl();
        p.state = new PlaybackState(TWO, A, 0, 7);
        p.pendingAcks = 1;
        p.maskingWindowIndex = 5;
        for (int i = 0; i < holders; i++) p.sourceHolders.add(new SourceHolder());
        return p;
    }

    // {positionDiscontinuity, discontinuityPositionUs}
    static List<Object> k7(PlayerImpl p, MediaTimeline t, PeriodId id, long requestedUs, boolean disc) {
        // Sends one kind 7 update acknowledging one operation. Discontinuity reason 4 is unused by
        // the returned pair.
        run(7, p, new InfoUpdate(new PlaybackState(t, id, requestedUs, 0), 1, disc, 4));
        assertFalse(p.hasPendingDiscontinuity);
        Object[] u = p.updates.get(0);
        return List.of(u[2], u[4]);
    }

    @Test
    public void kind7AppliesStateOnlyWhenAllAcksCounted() {
        PlayerImpl p = player(2);
        p.pendingAcks = 2;
        // With two acks pending, the first update only decrements the count and records nothing.
        run(7, p, new InfoUpdate(p.state, 1, true, 3));
        assertEquals(1, p.pendingAcks);
        assertTrue(p.updates.isEmpty());
        // The second update completes the count and publishes. The flag and reason come from the
        // first update (true, 3) although the second carries false and 0. The position 2,000,000
        // us maps to 2,500,000 us through period a's offset.
        run(7, p, new InfoUpdate(new PlaybackState(TWO, A, 2_000_000, 0), 1, false, 0));
        assertEquals(List.of(true, 3, 2_500_000L), List.of(p.updates.get(0)).subList(2, 5));
    }

    @Test
    public void kind7DiscontinuityPosition() {
        PlayerImpl p = player(2);
        assertEquals(List.of(true, 2_500_000L), k7(p, TWO, A, 2_000_000, true));
        // Source holders receive the composite's child timelines in order, and the masking index
        // stays 5 because the timeline is not empty.
        assertSame(((CompositeTimeline) TWO).timelines[1], p.sourceHolders.get(1).timeline);
        assertEquals(5, p.maskingWindowIndex);
        // A period id with 0 instead of -1 leaves the requested position unchanged at 2,000,000.
        assertEquals(List.of(true, 2_000_000L), k7(player(2), TWO, new PeriodId("a", 0), 2_000_000, true));
        assertEquals(List.of(false, UNSET), k7(player(2), TWO, A, 7, true)); // same period and position
        // Without the discontinuity flag, no discontinuity is reported even though the position
        // changes.
        assertEquals(List.of(false, UNSET), k7(player(2), TWO, A, 2_000_000, false));
        p = player(0);
        // On an empty timeline the requested 3 is passed through and the masking index resets to
        // -1.
        assertEquals(List.of(true, 3L), k7(p, new MediaTimeline(), new PeriodId("x", -1), 3, true));
        assertEquals(-1, p.maskingWindowIndex);
        p.pendingAcks = 1;
        p.maskingWindowIndex = 5;
        run(7, p, new InfoUpdate(p.state, 1, false, 0)); // empty to empty keeps it
        assertEquals(5, p.maskingWindowIndex);
        // Two periods against a single source holder throw IllegalStateException.
        assertThrows(IllegalStateException.class, () -> k7(player(1), TWO, A, 0, false));
    }

    @Test
    public void kind9PostsAudioConfigOnlyWithHandler() {
        PlayerImpl p = new PlayerImpl();
        AudioConfig c = new AudioConfig();
        // With no handler on the renderer events, nothing is posted. With a main-looper handler,
        // idling the looper delivers entry (2, config) to the player's listeners exactly once.
        run(9, new CallbackHolder(new AudioOutputRenderer(new RendererEvents(null, new PlayerListener(p)))), c);
        Handler h = new Handler(Looper.getMainLooper());
        run(9, new CallbackHolder(new AudioOutputRenderer(new RendererEvents(h, new PlayerListener(p)))), c);
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Map.entry(2, c)), p.listeners.queued);
    }

    @Test
    public void kind10SchedulesNextEvenWhenTaskThrows() {
        List<Runnable> ran = new ArrayList<>();
        SerialExecutor e = new SerialExecutor(ran::add);
        Runnable next = () -> {};
        e.tasks.add(next);
        Runnable bad = () -> { throw new ArithmeticException(); };
        // Kind 10 runs the task and rethrows its exception, but it still hands the next queued
        // task to the executor first.
        assertThrows(ArithmeticException.class, () -> run(10, e, bad));
        assertEquals(List.of(next), ran);
    }

    @Test
    public void kind11InstallsProviderOnce() {
        DeferredProvider d = new DeferredProvider();
        List<ValueProvider> handed = new ArrayList<>();
        d.callback = handed::add;
        ValueProvider v = new ValueProvider(1);
        // Kind 11 installs the provider as delegate, hands it to the callback once and clears the
        // callback. A second install throws IllegalStateException.
        run(11, d, v);
        assertSame(v, d.delegate);
        assertEquals(List.of(v), handed);
        assertNull(d.callback);
        assertThrows(IllegalStateException.class, () -> run(11, d, v));
        DeferredProvider none = new DeferredProvider();
        // Without a callback it still sets the delegate before failing with NullPointerException.
        assertThrows(NullPointerException.class, () -> run(11, none, v));
        assertSame(v, none.delegate);
    }

    @Test
    public void kind12QueuesUntilValuesExist() {
        LazySet s = new LazySet();
        ValueProvider v = new ValueProvider("x");
        // While values is null the provider is queued in pending; once a set exists, its value "x"
        // is added.
        run(12, s, v);
        assertEquals(List.of(v), s.pending);
        s.values = new HashSet<>();
        run(12, s, v);
        assertEquals(Set.of("x"), s.values);
    }

    @Test
    public void kind17AppliesPriorityAndNonNullPolicy() {
        StrictMode.ThreadPolicy pol = new StrictMode.ThreadPolicy.Builder().detectDiskReads().build();
        boolean[] ran = {false};
        run(17, new ThreadSettings(10, pol), (Runnable) () -> ran[0] = true);
        run(17, new ThreadSettings(10, null), (Runnable) () -> {});
        // The policy is read before being reset to LAX so later tests run without disk-read
        // detection. The equality shows the second run's null policy left the first one in place.
        String kept = StrictMode.getThreadPolicy().toString();
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        assertTrue(ran[0]);
        assertEquals(10, Process.getThreadPriority(Process.myTid()));
        assertEquals(pol.toString(), kept);
    }

    @Test
    public void kind18CompletesOnceOrRecordsFailure() {
        SettableTask t = new SettableTask();
        // A null result is stored as BaseFuture.NULL_RESULT and marks the task done. An already
        // set value is not overwritten, and a thrown exception is recorded on the holder.
        run(18, (Callable<Object>) () -> null, new CallbackHolder(t));
        assertSame(BaseFuture.NULL_RESULT, t.value);
        assertTrue(t.done);
        t = new SettableTask();
        t.value = "first";
        run(18, (Callable<Object>) () -> "late", new CallbackHolder(t));
        assertEquals("first", t.value);
        assertFalse(t.done);
        Exception x = new Exception();
        CallbackHolder h = new CallbackHolder(null);
        run(18, (Callable<Object>) () -> { throw x; }, h);
        assertSame(x, h.exception);
    }

    /**
     * The listener appends duration, seekable and live flags, so heard shows whether and with what
     * it was called.
     */
    static SourcePeriod k21(Object headers, boolean knownLength, boolean prepared, long durationUs, List<Object> heard) {
        SourcePeriod s = new SourcePeriod((d, seekable, live) -> heard.addAll(List.of(d, seekable, live)));
        s.headers = headers;
        s.hasKnownLength = knownLength;
        s.prepared = prepared;
        run(21, s, new SeekIndex() {
            public long getDurationUs() { return durationUs; }
            public boolean isSeekable() { return true; }
        });
        return s;
    }

    @Test
    public void kind21SetsSeekIndexAndLiveness() {
        List<Object> heard = new ArrayList<>();
        // With no headers, no known length and an unknown duration, the seek index is kept, the
        // period becomes live and prepared with data type 7, and the listener is not called.
        SourcePeriod s = k21(null, false, false, UNSET, heard);
        assertFalse(s.seekIndex instanceof UnseekableIndex);
        assertEquals(7, s.dataType);
        assertTrue(s.isLive && s.prepared && heard.isEmpty());
        // A known duration of 5 gives data type 1.
        assertEquals(1, k21(null, false, false, 5, heard).dataType);
        // With headers and a known length the index becomes unseekable, and because the period was
        // already prepared the listener hears (UNSET, true, false).
        s = k21("icy", true, true, UNSET, heard);
        assertTrue(s.seekIndex instanceof UnseekableIndex);
        assertEquals(1, s.dataType);
        assertEquals(List.of(UNSET, true, false), heard);
    }

    @Test
    public void defaultKindCompletesWithResultOrFailure() {
        List<Object> got = new ArrayList<>();
        CompletionSource ok = new CompletionSource();
        // Kind 27 and kind 99 both run the ValueTask and complete the source. The success delivers
        // "v" to its listener, while the failure adds nothing to got.
        run(27, (ValueTask) () -> "v", ok);
        ok.task.addListener(Dispatch.direct, got::add);
        CompletionSource bad = new CompletionSource();
        run(99, (ValueTask) () -> { throw new Exception(); }, bad);
        bad.task.addListener(Dispatch.direct, got::add);
        assertEquals(List.of("v"), got);
        assertThrows(IllegalStateException.class, () -> bad.setResult(1)); // already failed
    }

    @Test
    public void longArrayListGrowsAndChecksBounds() {
        LongArrayList l = new LongArrayList();
        // After 33 additions the backing array has 64 slots.
        for (long i = 0; i < 33; i++) l.add(i);
        assertEquals(32, l.get(32));
        assertEquals(64, l.elements.length);
        // Bounds follow the size, not the capacity, so get(33) throws although slot 33 exists.
        assertThrows(IndexOutOfBoundsException.class, () -> l.get(33));
        assertThrows(IndexOutOfBoundsException.class, () -> l.get(-1));
    }

    @Test
    public void longRingBufferWrapsAndFailsWhenEmpty() {
        LongRingBuffer b = new LongRingBuffer();
        // Starting at head 15 with two entries, the second poll wraps to slot 0, and a third poll
        // on the now empty buffer throws.
        b.head = 15;
        b.count = 2;
        b.buffer[15] = 7;
        b.buffer[0] = 8;
        assertEquals(7, b.poll());
        assertEquals(8, b.poll());
        assertThrows(NoSuchElementException.class, b::poll);
    }
}
