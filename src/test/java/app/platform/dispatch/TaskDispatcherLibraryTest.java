/*
 * Exercises TaskDispatcher, which is built from a target object and an integer kind, and whose
 * invoke, accept, create, convert, score, reply, execute, get and send methods each act on that
 * target. Each test builds a plain target, wraps it with a kind, calls one method, and then checks
 * the target's fields or the returned value. The execute test shares one EventStore database
 * across several dispatchers, so each step relies on the rows that earlier steps left behind. The
 * send test runs a local HTTP server to observe the request body and headers and to choose the
 * reply.
 */
package app.platform.dispatch;

import static org.junit.Assert.*;

import analytics.*;
import android.database.sqlite.SQLiteDatabase;
import backend.UploadBackend;
import channels.EventWriter;
import chunks.*;
import codec.MatchRecord;
import collect.*;
import com.sun.net.httpserver.HttpServer;
import http.HttpRequest;
import http.HttpResponse;
import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.util.*;
import java.util.zip.*;
import jobs.Job;
import json.DataEncoder;
import json.EncoderConfig;
import logmodel.LogRequest;
import media.*;
import metrics.DropReason;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import player.*;
import seek.Timing;
import selection.*;
import source.ResponseInfo;
import store.EventStore;
import upload.StoreRef;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherLibraryTest {
    @Test
    public void invoke() {
        Object[] got = new Object[1];
        // The proxy stores the called method's name followed by its first argument, so the
        // assertion proves kind 7 called onBatch with the envelope owner's batch.
        Listener l = (Listener) Proxy.newProxyInstance(Listener.class.getClassLoader(), new Class<?>[] {Listener.class},
                (p, m, a) -> got[0] = m.getName() + a[0]);
        Envelope e = new Envelope();
        e.owner = new Owner();
        e.owner.batch = new Batch();
        new TaskDispatcher(e, 7).invoke(l);
        assertEquals("onBatch" + e.owner.batch, got[0]);

        Tally t = new Tally();
        t.droppedTotal = 1;
        Delta d = new Delta();
        d.dropped = 3;
        d.played = 4;
        // The same dispatcher is invoked twice to show the delta is added each time rather than
        // assigned: dropped goes 1 + 3 + 3 = 7 and played 0 + 4 + 4 = 8.
        TaskDispatcher add = new TaskDispatcher(d, 11);
        add.invoke(t);
        add.invoke(t);
        assertEquals(7, t.droppedTotal);
        assertEquals(8, t.playedTotal);

        ResponseInfo r = new ResponseInfo();
        r.type = 5;
        // The five-argument constructor carries the ResponseInfo in its third slot, and invoking
        // on the tally copies its type into lastType.
        new TaskDispatcher(null, null, r, null, false).invoke(t);
        assertEquals(5, t.lastType);
        Holder h = new Holder();
        // get hands back the stored target itself, as assertSame requires.
        assertSame(h, new TaskDispatcher(h, 0).get());
    }

    private static Chunk chunk(long start) {
        Chunk c = new Chunk();
        c.start = start;
        c.duration = 9;
        c.items = new Series();
        return c;
    }

    @Test
    public void accept() {
        Pending p = new Pending();
        p.codec = new Codec();
        p.cutoff = 100;
        TaskDispatcher t = new TaskDispatcher(p, 22);
        // Kind 22 records every chunk in entries but emits only those at or after the cutoff: 99
        // is below 100 and is skipped, while 100 is emitted with its encoded data.
        t.accept(chunk(99));
        t.accept(chunk(100));
        assertEquals(2, p.entries.size());
        assertEquals(1, p.emitted.size());
        assertEquals(100, p.emitted.get(0).start);
        assertEquals("[]@9", new String(p.emitted.get(0).data));
        p.cutoff = -9223372036854775807L; // "no cutoff"
        // With the cutoff at that minimum, a chunk starting at 0 passes and emitted grows to 2.
        t.accept(chunk(0));
        assertEquals(2, p.emitted.size());

        ListBuilder b = new ListBuilder();
        Chunk c = chunk(0);
        // Kind 21 adds the chunk to the builder unchanged.
        new TaskDispatcher(b, 21).accept(c);
        assertEquals(List.of(c), b.build());
    }

    @Test
    public void create() {
        Window w = new Window();
        w.length = 2;
        BatchConfig cfg = new BatchConfig();
        // The window length sets the list size, not the flags array: two selections, each taking
        // index i and the i-th flag (7, 8), so the trailing 9 is never used.
        FutureList l = new TaskDispatcher(cfg, 0).create(4, w, new int[] {7, 8, 9});
        assertEquals(2, l.size());
        for (int i = 0; i < 2; i++) {
            Selection s = (Selection) l.get(i);
            assertEquals(4, s.renderer);
            assertSame(w, s.group);
            assertEquals(i, s.index);
            assertSame(cfg, s.config);
            assertEquals(7 + i, s.flags);
        }
    }

    @Test
    public void convertAndScore() {
        Timing tm = new Timing();
        tm.sampleRate = 44100;
        tm.totalSamples = 100000;
        TaskDispatcher c = new TaskDispatcher(tm, 0);
        // Microseconds become a sample index at the timing's rate: 500000 us at 44100 Hz gives
        // 22050. Results are clamped to 0 below and to totalSamples - 1 = 99999 above.
        assertEquals(22050, c.convert(500000));
        assertEquals(0, c.convert(-30));
        assertEquals(99999, c.convert(10000000));

        Filter f = new Filter();
        f.type = "a";
        f.alias = "b";
        f.level = 2;
        TaskDispatcher s = new TaskDispatcher(f, 0);
        // score gives 1 when the record's type equals the filter's type or alias and its maxLevel
        // reaches the filter level 2. Another type or a lower maxLevel gives 0.
        assertEquals(1, s.score(rec("a", 2)));
        assertEquals(1, s.score(rec("b", 2)));
        assertEquals(0, s.score(rec("c", 2)));
        assertEquals(0, s.score(rec("a", 1)));
    }

    private static MatchRecord rec(String type, int max) {
        MatchRecord r = new MatchRecord();
        r.type = type;
        r.maxLevel = max;
        return r;
    }

    @Test
    public void reply() throws Exception {
        List<Boolean> got = new ArrayList<>();
        // The outer dispatcher forwards replies to the inner one wrapping the WifiRequest lambda.
        // The handled flag reaches the callback, and a missing key or a null reply both report
        // false.
        TaskDispatcher t = new TaskDispatcher(new TaskDispatcher((input.WifiRequest) got::add, 0), 0);
        t.reply(new JSONObject("{\"handled\":true}"));
        t.reply(new JSONObject("{}"));
        t.reply(null);
        assertEquals(List.of(true, false, false), got);
    }

    @Test
    public void execute() {
        // A one-element array lets the store's clock lambda read a time the test changes later.
        long[] now = {10_000_000};
        EventStore.Config cfg = new EventStore.Config();
        cfg.maxAge = 7_000_000;
        EventStore st = new EventStore(RuntimeEnvironment.getApplication(), null, () -> now[0], cfg);
        SQLiteDatabase db = st.getDatabase();
        // With now at 10,000,000 ms and maxAge 7,000,000, the cutoff is 3,000,000. The events at 1
        // and 2,999,999 on t1 and at 1 on t2 fall before it.
        for (int i = 1; i <= 3; i++) db.execSQL("INSERT INTO transport_contexts VALUES (" + i + ", 'b', 0, NULL)");
        for (String v : new String[] {"1,'t1',1", "1,'t1',2999999", "2,'t2',1", "1,'t1',3000000", "1,'t1',4000000", "2,'t2',5000000"})
            db.execSQL("INSERT INTO events (context_id, transport_name, timestamp_ms) VALUES (" + v + ")");

        // Kind 27 deletes those three and returns the count. The event at exactly 3,000,000 stays,
        // so only timestamps strictly before the cutoff count as too old.
        assertEquals(3, new TaskDispatcher(st, 27).execute());
        assertEquals("3", query(db, "SELECT COUNT(*) FROM events"));
        // Kind 26 then reports the drops that deletion recorded, grouped by transport name and
        // reason.
        Map<String, Map<DropReason, Long>> drops = ((metrics.DropStats) new TaskDispatcher(st, 26).execute()).drops;
        assertEquals(Map.of("t1", Map.of(DropReason.MESSAGE_TOO_OLD, 2L), "t2", Map.of(DropReason.MESSAGE_TOO_OLD, 1L)), drops);

        // Kind 28 reaches the store through a StoreRef. It clears log_event_dropped and stamps
        // last_metrics_upload_ms with the clock, now 12345.
        now[0] = 12345;
        StoreRef ref = new StoreRef();
        ref.store = st;
        new TaskDispatcher(ref, 28).execute();
        assertEquals("0", query(db, "SELECT COUNT(*) FROM log_event_dropped"));
        assertEquals("12345", query(db, "SELECT last_metrics_upload_ms FROM global_log_event_state"));

        List<String> up = new ArrayList<>();
        Job j = new Job(0, false);
        j.source = st;
        // The writer records each context id with its other two arguments. Only contexts 1 and 2,
        // which still hold events, are written; context 3 never had any.
        j.target = (EventWriter) (c, a, f) -> up.add(c.id + ":" + a + f);
        new TaskDispatcher(j, 0).execute();
        // Sorting removes any dependence on the order in which the store walks its contexts.
        Collections.sort(up);
        assertEquals(List.of("1:1false", "2:1false"), up);
    }

    private static String query(SQLiteDatabase db, String sql) {
        return android.database.DatabaseUtils.stringForQuery(db, sql, null);
    }

    /**
     * Gives the /gz route a gzip-encoded body to return.
     */
    private static byte[] gzip(byte[] b) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        try (GZIPOutputStream g = new GZIPOutputStream(o)) {
            g.write(b);
        }
        return o.toByteArray();
    }

    /**
     * Posts one LogRequest with API key "key" through a send dispatcher for the given backend.
     */
    private static HttpResponse post(UploadBackend b, String url) throws IOException {
        return new TaskDispatcher(b, 0).send(new HttpRequest(new URL(url), new LogRequest(), "key"));
    }

    @Test
    public void send() throws Exception {
        String[] got = new String[2];
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler captures the decompressed request body and the api-key header, then varies
        // the reply by path: /gz compresses the body, /r answers 302 with a Location, /e answers
        // 503, and any other path answers 200.
        s.createContext("/", x -> {
            got[0] = new String(new GZIPInputStream(x.getRequestBody()).readAllBytes());
            got[1] = x.getRequestHeaders().getFirst("X-Goog-Api-Key");
            String p = x.getRequestURI().getPath();
            byte[] b = "{\"nextRequestWaitMillis\":42}".getBytes();
            if (p.equals("/gz")) {
                x.getResponseHeaders().add("Content-Encoding", "gzip");
                b = gzip(b);
            }
            if (p.equals("/r")) x.getResponseHeaders().add("Location", "http://127.0.0.1/x");
            x.sendResponseHeaders(p.equals("/r") ? 302 : p.equals("/e") ? 503 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        s.start();
        String base = "http://127.0.0.1:" + s.getAddress().getPort();
        UploadBackend b = new UploadBackend();
        b.readTimeout = 9000;
        EncoderConfig cfg = new EncoderConfig();
        // Registering an encoder for LogRequest makes the posted body {"k":1}, which the handler
        // reads back.
        cfg.objectEncoders.put(LogRequest.class, (v, c) -> c.add("k", 1));
        b.encoder = new DataEncoder(cfg);
        try {
            HttpResponse r = post(b, base + "/");
            assertEquals(200, r.code);
            assertEquals(42, r.waitMillis);
            assertEquals("{\"k\":1}", got[0]);
            assertEquals("key", got[1]);
            // The gzip route still yields waitMillis 42, so the response body is decompressed
            // before it is parsed.
            assertEquals(42, post(b, base + "/gz").waitMillis);
            r = post(b, base + "/r");
            assertEquals(302, r.code);
            assertEquals("http://127.0.0.1/x", r.redirect.toString());
            // The 503 reply carries the same body with 42, yet waitMillis comes back 0, so the
            // wait is taken only from successful replies.
            r = post(b, base + "/e");
            assertEquals(503, r.code);
            assertEquals(0, r.waitMillis);
            b.encoder = new DataEncoder(new EncoderConfig());
            assertEquals(400, post(b, base + "/").code); // no encoder
        } finally {
            s.stop(0);
        }
        // Once the server has stopped, the connection fails and send reports 500 instead of
        // throwing.
        assertEquals(500, post(b, base + "/").code);
    }
}
