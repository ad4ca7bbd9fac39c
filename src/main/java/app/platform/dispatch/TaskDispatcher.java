/*
 * Bundles many unrelated single-method callbacks into one final class. Each instance carries a
 * payload object and an integer kind. Whichever interface method is called casts the payload to
 * the type it expects, and kind picks the branch where one method serves several cases. Listener
 * and Tally updates, chunk collection, track-selection building, event-store database jobs, sample
 * conversion, record scoring, key-event replies, an HTTP upload and a platform method-channel
 * handler for MainActivity all go through this pattern. Instances share nothing except their
 * payloads and the static fields of other classes that onMethodCall reads and writes, such as
 * ClassroomSupport.activeDiscovery, NetworkFlags and the ClassroomForegroundService flags. A
 * caller must pair each kind with a payload of the matching type; a mismatch shows up only as a
 * ClassCastException when the method runs.
 */
package app.platform.dispatch;

import analytics.Owner;
import analytics.Tally;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.nsd.NsdManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;

import backend.UploadBackend;

import base.Transformer;

import channels.CallDispatcher;
import channels.EventWriter;
import channels.MethodCall;
import channels.MethodHandler;
import channels.Reply;

import chunks.Chunk;
import chunks.ChunkEntry;
import chunks.Codec;
import chunks.Pending;

import app.classroom.network.CancelNetworkRequest;
import app.classroom.network.ClassScheduler;
import app.classroom.network.ClassroomSupport;
import app.classroom.network.DiscoveryTimeout;
import app.classroom.network.IssueNetworkRequest;
import app.classroom.network.NetworkResultCallback;
import app.classroom.network.OneShotNetworkCallback;
import app.classroom.network.ServiceDiscoveryListener;
import app.classroom.network.WindowState;

import codec.MatchRecord;
import codec.RecordUtils;
import codec.ResultRecord;

import collect.FutureList;
import collect.ListBuilder;
import collect.Series;

import com.google.firebase.messaging.FirebaseMessaging;

import core.AppHolder;
import core.NetworkFlags;

import cr.escuela.asistencia_aula.AulaChatCheckReceiver;
import cr.escuela.asistencia_aula.ClassroomForegroundService;
import cr.escuela.asistencia_aula.MainActivity;

import cues.Stamped;

import encoders.EncodeException;

import format.ClassFormatter;

import http.HttpRequest;
import http.HttpResponse;

import input.WifiRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import jobs.Job;

import json.DataEncoder;
import json.EncoderConfig;
import json.JsonEncoderContext;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import logging.Logging;

import logmodel.JsonReaders;
import logmodel.LogRequest;

import mappers.ListRowMapper;

import media.Batch;
import media.Config;
import media.Entry;
import media.Filter;
import media.Frame;
import media.Listener;
import media.Snapshot;
import media.Window;

import metrics.DropReason;
import metrics.DropStats;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import player.Delta;
import player.Envelope;
import player.Holder;

import push.TokenListener;


import results.MethodResult;

import rows.RowMapper;

import seek.Timing;
import seek.ValueMapper;

import selection.BatchConfig;
import selection.BatchFactory;
import selection.Selection;

import source.RequestSpec;
import source.ResponseInfo;

import store.EventStore;

import sync.Sink;

import tasks.Completion;
import tasks.CompletionSource;
import tasks.Dispatch;
import tasks.EventConsumer;

import threads.Worker;

import transport.TransportContext;

import upload.StoreRef;

import util.MathUtils;
import util.Selector;
import app.util.FunctionRunnable;
import app.util.TaskRunner;
import util.TimeScaler;

/**
 * Ten interfaces are implemented, so the same instance can be handed wherever any of them is
 * expected. What a call does depends on the payload's runtime type and on kind, not on which
 * interface the caller holds.
 */
public final class TaskDispatcher implements ValueMapper, Transformer, TimeScaler, EventConsumer, CallDispatcher, ResultRecord, BatchFactory, Selector, MethodHandler, Sink {

    /**
     * Object handed to whichever interface method is called; each method casts it to its own
     * expected type, so its runtime type has to agree with kind and with the method in use.
     */
    public final Object payload;
    /**
     * Branch selector read by invoke, accept and execute; the other methods never read it. For
     * example, invoke treats 11 as a Delta added into a Tally, and any value it does not list as a
     * ResponseInfo.
     */
    public final int kind;

    /**
     * Stores both values as given, with no check that payload suits kind; a mismatch fails later,
     * at the cast inside the called method.
     */
    public TaskDispatcher(Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    @Override
    public final void invoke(Object obj) {
        // Kinds 3 through 9 forward the payload to a Listener callback, while 11, 12 and every
        // unlisted kind update the Tally passed in as obj. Kinds 1, 2, 10 and 13 therefore land in
        // the default branch.
        switch (this.kind) {
            case 3:
                Batch batch = (Batch) this.payload;
                ((Listener) obj).onBatch(batch);
                return;
            case 4:
                Frame frame = (Frame) this.payload;
                ((Listener) obj).onFrame(frame);
                return;
            case 5:
                Snapshot snapshot = (Snapshot) this.payload;
                ((Listener) obj).onSnapshot(snapshot);
                return;
            case 6:
                Stamped metadata = (Stamped) this.payload;
                ((Listener) obj).onStamped(metadata);
                return;
            case 7:
                // The envelope is unwrapped to envelope.owner.batch, so kind 7 reaches the same
                // onBatch callback as kind 3 with a batch taken from one level deeper.
                Envelope envelope = (Envelope) this.payload;
                ((Listener) obj).onBatch(envelope.owner.batch);
                return;
            case 8:
                Entry entry = (Entry) this.payload;
                ((Listener) obj).onEntry(entry);
                return;
            case 9:
                List list = (List) this.payload;
                ((Listener) obj).onList(list);
                return;
            case 11:
                // Totals accumulate rather than replace. A Tally with droppedTotal 4 and
                // playedTotal 10, given a Delta of dropped 2 and played 5, ends with 6 and 15.
                Delta delta = (Delta) this.payload;
                Tally tally = (Tally) obj;
                tally.droppedTotal += delta.dropped;
                tally.playedTotal += delta.played;
                return;
            case 12:
                Config config = (Config) this.payload;
                ((Tally) obj).config = config;
                return;
            // Kind 13, built by the five-argument constructor with a ResponseInfo payload, comes
            // here; only the response's type is copied into tally.lastType.
            default:
                ResponseInfo info = (ResponseInfo) this.payload;
                Tally tally2 = (Tally) obj;
                tally2.lastType = info.type;
                return;
        }
    }

    @Override
    public final void accept(Object obj) {
        if (this.kind != 22) {
            ((ListBuilder) this.payload).add((Chunk) obj);
        } else {
            Pending pending = (Pending) this.payload;
            Chunk chunk = (Chunk) obj;
            long start = chunk.start;
            Codec codec = pending.codec;
            Series series = chunk.items;
            long duration = chunk.duration;
            codec.getClass();
            // The entry keeps the chunk's start time next to the codec's encoding of its items and
            // duration.
            ChunkEntry entry = new ChunkEntry(start, Codec.encode(series, duration));
            // The entry is stored before the cutoff test, so chunks that are not emitted still
            // stay in pending.entries.
            pending.entries.add(entry);
            long cutoff = pending.cutoff;
            // When cutoff holds that exact sentinel value, every chunk is emitted. Otherwise, with
            // cutoff 1000, a chunk starting at 900 is stored but not emitted, and one starting at
            // 1000 is both stored and emitted.
            if (cutoff == -9223372036854775807L || chunk.start >= cutoff) {
                pending.emit(entry);
            }
        }
    }

    /**
     * Builds one Selection per index of trackGroup, passing flags[index] along with it. flags must
     * hold at least trackGroup.length entries or the loop throws ArrayIndexOutOfBoundsException.
     * An empty group yields an empty list.
     */
    @Override
    public FutureList create(int i, Window trackGroup, int[] flags) {
        BatchConfig batchConfig = (BatchConfig) this.payload;
        ListBuilder listBuilder = new ListBuilder();
        for (int index = 0; index < trackGroup.length; index++) {
            listBuilder.add(new Selection(i, trackGroup, index, batchConfig, flags[index]));
        }
        return listBuilder.build();
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 26: {
                EventStore eventStore = (EventStore) this.payload;
                // A fresh Job of kind 11 is handed, together with the empty map, to RowMapper kind
                // 4, which receives the rows of the query. Whatever readCursor returns is cast to
                // DropStats and returned.
                Job job = new Job(11, false);
                job.source = null;
                job.target = new ArrayList<>();
                job.extra = null;
                job.name = "";
                HashMap map = new HashMap<>();
                SQLiteDatabase database = eventStore.getDatabase();
                database.beginTransaction();
                try {
                    DropStats result = (DropStats) EventStore.readCursor(database.rawQuery("SELECT log_source, reason, events_dropped_count FROM log_event_dropped", new String[0]), new RowMapper(eventStore, map, job, 4));
                    // Marking success only after readCursor returns means a failing read ends the
                    // transaction without committing.
                    database.setTransactionSuccessful();
                    return result;
                } finally {
                    database.endTransaction();
                }
            }
            case 27: {
                EventStore eventStore2 = (EventStore) this.payload;
                // Example: a clock reading of 10,000,000 with maxAge 3,600,000 gives a cutoff of
                // 6,400,000, so every event with timestamp_ms below that is counted and then
                // deleted.
                long cutoff = eventStore2.clock.now() - eventStore2.eventConfig.maxAge;
                SQLiteDatabase database2 = eventStore2.getDatabase();
                database2.beginTransaction();
                try {
                    String[] args = {String.valueOf(cutoff)};
                    // Counting by transport_name before the delete lets each transport record its
                    // own drop count under MESSAGE_TOO_OLD. The same args array is reused for the
                    // delete, so both statements use the identical cutoff.
                    Cursor cursor = database2.rawQuery("SELECT COUNT(*), transport_name FROM events WHERE timestamp_ms < ? GROUP BY transport_name", args);
                    try {
                        while (cursor.moveToNext()) {
                            int count = cursor.getInt(0);
                            String string = cursor.getString(1);
                            eventStore2.recordDrop(count, DropReason.MESSAGE_TOO_OLD, string);
                        }
                    } finally {
                        // The cursor is closed in finally even if recordDrop throws, and the outer
                        // finally then ends the transaction without committing.
                        cursor.close();
                    }
                    int delete = database2.delete("events", "timestamp_ms < ?", args);
                    database2.setTransactionSuccessful();
                    // Returns the number of rows removed, boxed as an Integer, once the deletion
                    // has been marked for commit.
                    return delete;
                } finally {
                    database2.endTransaction();
                }
            }
            case 28: {
                EventStore eventStore3 = (EventStore) ((StoreRef) this.payload).store;
                SQLiteDatabase database3 = eventStore3.getDatabase();
                database3.beginTransaction();
                try {
                    // Clearing the drop table and stamping last_metrics_upload_ms share one
                    // transaction, so either both are committed or neither is.
                    database3.compileStatement("DELETE FROM log_event_dropped").execute();
                    // The clock value is concatenated into the SQL text as a plain number, not
                    // bound as an argument.
                    database3.compileStatement("UPDATE global_log_event_state SET last_metrics_upload_ms=" + eventStore3.clock.now()).execute();
                    database3.setTransactionSuccessful();
                } finally {
                    database3.endTransaction();
                }
                return null;
            }
            default: {
                // The job's source must be an EventStore and its target an EventWriter, matching
                // the casts that follow.
                Job job2 = (Job) this.payload;
                SQLiteDatabase database4 = ((EventStore) job2.source).getDatabase();
                database4.beginTransaction();
                List list;
                try {
                    // DISTINCT with the join returns each transport context that has at least one
                    // stored event once, however many events point to it.
                    list = (List) EventStore.readCursor(database4.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), new ListRowMapper(20));
                    database4.setTransactionSuccessful();
                } finally {
                    database4.endTransaction();
                }
                // Uploads start only after the read transaction has ended. Each context is passed
                // to the writer's upload with the arguments 1 and false, and the method returns
                // null.
                for (TransportContext context : (List<TransportContext>) list) {
                    ((EventWriter) job2.target).upload(context, 1, false);
                }
                return null;
            }
        }
    }

    @Override
    public final void onResult(Object obj) {
        ((TokenListener) this.payload).onValue(obj);
    }

    @Override
    public final long convert(long j) {
        Timing timing = (Timing) this.payload;
        return MathUtils.clamp((j * timing.sampleRate) / 1000000L, 0L, timing.totalSamples - 1L);
    }

    @Override
    public final int score(Object obj) {
        Filter filter = (Filter) this.payload;
        MatchRecord matchRecord = (MatchRecord) obj;
        String str = matchRecord.type;
        return (str.equals(filter.type) || str.equals(RecordUtils.alternateType(filter))) && matchRecord.matches(filter, false) ? 1 : 0;
    }

    @Override
    public final void reply(Object obj) {
        TaskDispatcher keyboardHandler = (TaskDispatcher) this.payload;
        boolean handled = false;
        if (obj != null) {
            try {
                handled = ((JSONObject) obj).getBoolean("handled");
            } catch (JSONException e) {
                Log.e("KeyEventChannel", "Unable to unpack JSON message: " + e);
            }
        }
        ((WifiRequest) keyboardHandler.payload).respond(handled);
    }

    @Override
    public final Object get() {
        return (Holder) this.payload;
    }

    /**
     * POSTs the request's log data as gzip-compressed JSON and maps the outcome to an
     * HttpResponse. Connection failures become 500 and encoding or write failures become 400. A
     * 301, 302 or 307 returns the Location URL, and a 200 returns the wait time parsed from the
     * body. Any other code is returned with no body read. Exceptions from the response stage
     * propagate to the caller.
     */
    public HttpResponse send(HttpRequest request) throws IOException {
        UploadBackend backend = (UploadBackend) this.payload;
        URL url = request.url;
        String tag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(tag, Log.INFO)) {
            Log.i(tag, String.format("Making request to: %s", url));
        }
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // The connect timeout is fixed at 30 s, while the read timeout comes from the backend
        // instance.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(backend.readTimeout);
        connection.setDoOutput(true);
        // Redirects are not followed automatically, so a redirect status and its Location reach
        // the caller instead.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("User-Agent", "datatransport/3.1.9 android/");
        connection.setRequestProperty("Content-Encoding", "gzip");
        connection.setRequestProperty("Content-Type", "application/json");
        connection.setRequestProperty("Accept-Encoding", "gzip");
        String apiKey = request.apiKey;
        // The API key header is sent only when the request carries a key.
        if (apiKey != null) {
            connection.setRequestProperty("X-Goog-Api-Key", apiKey);
        }
        // The request body is written as gzip-compressed JSON
        try (OutputStream outputStream = connection.getOutputStream();
             OutputStream stream = new GZIPOutputStream(outputStream)) {
            DataEncoder encoder = backend.encoder;
            LogRequest logRequest = request.logRequest;
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(stream));
            EncoderConfig config = encoder.config;
            // The encoder context is built from the backend's encoder configuration, so object
            // encoders, value encoders, the fallback and null-skipping all follow that
            // configuration.
            JsonEncoderContext context = new JsonEncoderContext(writer, config.objectEncoders, config.valueEncoders, config.fallbackEncoder, config.ignoreNullValues);
            context.add(logRequest);
            // finish and flush run before the try-with-resources closes the GZIP stream and then
            // the connection stream, in reverse order, so all JSON is compressed before the gzip
            // trailer is written.
            context.finish();
            context.jsonWriter.flush();
        } catch (ConnectException | UnknownHostException e) {
            Logging.error("CctTransportBackend", "Couldn't open connection, returning with 500", e);
            return new HttpResponse(500, null, 0L);
        } catch (EncodeException | IOException e) {
            Logging.error("CctTransportBackend", "Couldn't encode request, returning with 400", e);
            return new HttpResponse(400, null, 0L);
        }
        // Reading the status code waits for the server's reply; an IOException here is not caught
        // and propagates from send.
        int responseCode = connection.getResponseCode();
        String statusTag = "TRuntime.".concat("CctTransportBackend");
        if (Log.isLoggable(statusTag, Log.INFO)) {
            Log.i(statusTag, String.format("Status Code: %d", responseCode));
        }
        Logging.debug("CctTransportBackend", "Content-Type: %s", connection.getHeaderField("Content-Type"));
        Logging.debug("CctTransportBackend", "Content-Encoding: %s", connection.getHeaderField("Content-Encoding"));
        // Redirect codes are tested first. A 404, for example, skips them, fails the 200 test and
        // is returned with no URL and zero wait.
        if (responseCode != 302 && responseCode != 301 && responseCode != 307) {
            if (responseCode != 200) {
                return new HttpResponse(responseCode, null, 0L);
            }
            try (InputStream inputStream = connection.getInputStream();
                 InputStream body = "gzip".equals(connection.getHeaderField("Content-Encoding")) ? new GZIPInputStream(inputStream) : inputStream) {
                long waitMillis = JsonReaders.parse(new BufferedReader(new InputStreamReader(body))).waitMillis;
                return new HttpResponse(responseCode, null, waitMillis);
            }
        }
        String location = connection.getHeaderField("Location");
        return new HttpResponse(responseCode, new URL(location), 0L);
    }

    @Override
    public void onMethodCall(MethodCall call, Reply reply) throws JSONException {
        boolean result;
        MainActivity mainActivity = (MainActivity) this.payload;
        String method = call.method;
        String logTag = "MainActivity";
        // The switch matches on the name's hash and each case re-checks the exact string, so a
        // different name with the same hash breaks out to notImplemented.
        switch (method.hashCode()) {
            case -1853543833:
                if (!method.equals("getConnectionStrategy")) {
                    break;
                } else {
                    // Reads the same preferences file and key that setConnectionStrategy writes,
                    // defaulting to "specifier" when nothing has been stored.
                    SharedPreferences prefs = mainActivity.getSharedPreferences("connection_strategy_prefs", Context.MODE_PRIVATE);
                    String strategyString = prefs.getString("strategy", "specifier");
                    ((MethodResult) reply).success(strategyString);
                    return;
                }
            case -1786657313:
                if (!method.equals("isOnClassroomWifi")) {
                    break;
                } else {
                    String targetSsid = (String) call.argument("ssid");
                    if (targetSsid == null) {
                        targetSsid = "";
                    }
                    // A null or blank target answers false without querying the Wi-Fi service.
                    if (StringsKt.isBlank(targetSsid)) {
                        ((MethodResult) reply).success(false);
                        return;
                    }
                    WifiManager wifiManager = (WifiManager) mainActivity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                    String connectedSsid = wifiInfo != null ? wifiInfo.getSSID() : null;
                    if (connectedSsid != null) {
                        // The SSID reported by WifiInfo is trimmed of surrounding double quotes
                        // before comparing, so a reported "Aula" equals a target of Aula. The
                        // comparison is exact and case-sensitive, and no connection info gives
                        // false.
                        connectedSsid = StringsKt.trim(connectedSsid, '\"');
                    }
                    Boolean match = Intrinsics.areEqual(connectedSsid, targetSsid);
                    ((MethodResult) reply).success(match);
                    return;
                }
            case -1707849635:
                if (!method.equals("registerPush")) {
                    break;
                } else {
                    Context applicationContext = mainActivity.getApplicationContext();
                    try {
                        FirebaseMessaging instance;
                        // The messaging instance is fetched under a lock on its class, then
                        // TaskRunner kind 26 runs on its executor and completes source. The kind
                        // 15 dispatcher forwards the result to TokenListener. Any exception is
                        // swallowed, and success(null) is sent whether or not the token has
                        // arrived.
                        synchronized (FirebaseMessaging.class) {
                            instance = FirebaseMessaging.getInstance(AppHolder.instance());
                        }
                        CompletionSource source = new CompletionSource();
                        instance.executor.execute(new TaskRunner(26, instance, source));
                        Completion completion = source.task;
                        TaskDispatcher finishRunnable = new TaskDispatcher(new TokenListener(applicationContext, 1), 15);
                        completion.addListener(Dispatch.direct, finishRunnable);
                    } catch (Exception ignored) {
                    }
                    ((MethodResult) reply).success(null);
                    return;
                }
            case -1309985659:
                if (!method.equals("cancelAulaCheck")) {
                    break;
                } else {
                    AlarmManager alarmManager = (AlarmManager) mainActivity.getSystemService(Context.ALARM_SERVICE);
                    // AlarmManager.cancel removes only an alarm whose PendingIntent is equivalent
                    // to this one: same request code 0, same receiver component and same action.
                    PendingIntent broadcast = PendingIntent.getBroadcast(mainActivity, 0,
                            new Intent(mainActivity, AulaChatCheckReceiver.class)
                            .setAction("cr.escuela.asistencia_aula.AULA_CHECK"), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    alarmManager.cancel(broadcast);
                    ((MethodResult) reply).success(null);
                    return;
                }
            case -542592438:
                if (!method.equals("startMonitoring")) {
                    break;
                } else {
                    String ssid = (String) call.argument("ssid");
                    String password = (String) call.argument("password");
                    if (password == null) {
                        password = "";
                    }
                    Boolean forceRejoinArg = (Boolean) call.argument("forceRejoin");
                    // A missing forceRejoin argument counts as false, and a missing password as an
                    // empty string.
                    boolean forceRejoin = forceRejoinArg != null ? forceRejoinArg : false;
                    Log.i(logTag, "startMonitoring called with ssid=" + ssid + " forceRejoin=" + forceRejoin);
                    if (ssid != null && !StringsKt.isBlank(ssid)) {
                        // forceRejoin skips the class-window check. Otherwise the service starts
                        // only when the current state for this SSID is anything but OUTSIDE.
                        // success is sent in both cases, even when nothing was started.
                        if (forceRejoin || ClassScheduler.currentWindowState(ClassScheduler.DEFAULT, mainActivity, ssid) != WindowState.OUTSIDE) {
                            Intent intentAction = new Intent(mainActivity, ClassroomForegroundService.class).putExtra("ssid", ssid).putExtra("password", password).putExtra("forceRejoin", forceRejoin);
                            mainActivity.startForegroundService(intentAction);
                        } else {
                            Log.i(logTag, "startMonitoring: outside class window for \"" + ssid + "\" -> no attempt");
                        }
                        ((MethodResult) reply).success(null);
                        return;
                    }
                    ((MethodResult) reply).error("bad_args", "ssid is required", null);
                    return;
                }
            case -454474302:
                if (!method.equals("openWifiSettings")) {
                    break;
                } else {
                    // FLAG_ACTIVITY_NEW_TASK is set on the settings intent before starting it from
                    // the activity.
                    mainActivity.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    ((MethodResult) reply).success(null);
                    return;
                }
            case -380899862:
                if (!method.equals("stopMonitoring")) {
                    break;
                } else {
                    // Stops the foreground service started by startMonitoring and replies success
                    // whether or not it was running.
                    mainActivity.stopService(new Intent(mainActivity, ClassroomForegroundService.class));
                    ((MethodResult) reply).success(null);
                    return;
                }
            case -338814114:
                if (!method.equals("isOnWifi")) {
                    break;
                } else {
                    ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    // Answers true as soon as any known network has Wi-Fi transport. An empty
                    // network list, or only networks without capabilities, gives false.
                    Network[] networks = cm.getAllNetworks();
                    int length = networks.length;
                    int index = 0;
                    while (true) {
                        if (index < length) {
                            NetworkCapabilities caps = cm.getNetworkCapabilities(networks[index]);
                            if (caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                result = true;
                                break;
                            } else {
                                index++;
                            }
                        } else {
                            result = false;
                            break;
                        }
                    }
                    ((MethodResult) reply).success(result);
                    return;
                }
            case -277011632:
                if (!method.equals("bindToClassroomWifi")) {
                    break;
                } else {
                    ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                    Network[] networks = cm.getAllNetworks();
                    int length = networks.length;
                    int index = 0;
                    while (true) {
                        if (index < length) {
                            Network network = networks[index];
                            NetworkCapabilities caps = cm.getNetworkCapabilities(network);
                            if (caps == null || !caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                                index++;
                            } else {
                                // Binds the whole process to the first Wi-Fi network found, so the
                                // process's later sockets use it. When none is found the reply is
                                // false and any existing binding is left as it was.
                                cm.bindProcessToNetwork(network);
                                result = true;
                                break;
                            }
                        } else {
                            result = false;
                            break;
                        }
                    }
                    ((MethodResult) reply).success(result);
                    return;
                }
            case 117087274:
                if (!method.equals("setCedula")) {
                    break;
                } else {
                    // Stores the argument in a static field of the service as given; a missing
                    // argument stores null.
                    ClassroomForegroundService.cedula = (String) call.argument("cedula");
                    ((MethodResult) reply).success(null);
                    return;
                }
            case 268509448:
                if (!method.equals("scheduleAulaCheck")) {
                    break;
                } else {
                    // Delegates alarm setup to ClassroomSupport and replies success without
                    // waiting for any result.
                    ClassroomSupport.scheduleAulaCheck(mainActivity);
                    ((MethodResult) reply).success(null);
                    return;
                }
            case 319269711:
                if (!method.equals("resumeHeartbeat")) {
                    break;
                } else {
                    // Clears the static pause flag that pauseHeartbeat sets; the reply is success
                    // regardless of the previous value.
                    ClassroomForegroundService.heartbeatPaused = false;
                    ((MethodResult) reply).success(null);
                    return;
                }
            case 511204891:
                if (!method.equals("discoverGateway")) {
                    break;
                } else {
                    Integer timeoutArg = (Integer) call.argument("timeoutMs");
                    // Defaults to 5000 ms when timeoutMs is absent.
                    long timeoutMs = timeoutArg != null ? (long) timeoutArg.intValue() : 5000L;
                    Context applicationContext2 = mainActivity.getApplicationContext();
                    NetworkResultCallback resultCallback = new NetworkResultCallback(mainActivity, (MethodResult) reply);
                    NsdManager nsdManager = (NsdManager) applicationContext2.getSystemService(Context.NSD_SERVICE);
                    ServiceDiscoveryListener previousDiscovery = ClassroomSupport.activeDiscovery;
                    // A previous discovery is stopped first, and errors from stopping are ignored,
                    // so the static slot holds at most the listener registered last.
                    if (previousDiscovery != null) {
                        try {
                            nsdManager.stopServiceDiscovery(previousDiscovery);
                        } catch (Exception ignored) {
                        }
                    }
                    ClassroomSupport.activeDiscovery = null;
                    // The replied flag is shared by the listener, the timeout worker and the
                    // failure path below. Whichever sets it first with compareAndSet delivers the
                    // single result.
                    AtomicBoolean replied = new AtomicBoolean(false);
                    ServiceDiscoveryListener discovery = new ServiceDiscoveryListener(replied, nsdManager, resultCallback);
                    ClassroomSupport.activeDiscovery = discovery;
                    try {
                        nsdManager.discoverServices("_aula._tcp.", NsdManager.PROTOCOL_DNS_SD, discovery);
                    } catch (Exception exc) {
                        Log.i("CoreS3Discovery", "discoverServices threw: " + exc);
                        ClassroomSupport.activeDiscovery = null;
                        // If discoverServices throws, the caller gets invoke(null, 0) at once,
                        // unless another path has already replied.
                        if (replied.compareAndSet(false, true)) {
                            resultCallback.invoke(null, 0);
                        }
                        return;
                    }
                    // The timeout runs on its own worker thread with the requested delay,
                    // nsdManager and the shared replied flag.
                    new Worker(new DiscoveryTimeout(timeoutMs, replied, nsdManager, resultCallback)).start();
                    return;
                }
            case 663605737:
                if (!method.equals("classWindowState")) {
                    break;
                } else {
                    String ssid2 = (String) call.argument("ssid");
                    if (ssid2 == null) {
                        ssid2 = "";
                    }
                    // The enum name is lowercased with Locale.ROOT so the answer does not depend
                    // on the device locale; OUTSIDE becomes "outside". A missing ssid is treated
                    // as an empty string.
                    String state = ClassScheduler.currentWindowState(ClassScheduler.DEFAULT, mainActivity, ssid2).name().toLowerCase(Locale.ROOT);
                    ((MethodResult) reply).success(state);
                    return;
                }
            case 682667123:
                if (!method.equals("setConnectionStrategy")) {
                    break;
                } else {
                    String strategy = (String) call.argument("strategy");
                    if (strategy == null) {
                        strategy = "specifier";
                    }
                    SharedPreferences prefs = mainActivity.getSharedPreferences("connection_strategy_prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    // apply writes asynchronously, so the reply can be sent before the preference
                    // reaches disk; a missing strategy is stored as "specifier".
                    editor.putString("strategy", strategy).apply();
                    Log.i(logTag, "setConnectionStrategy -> ".concat(strategy));
                    ((MethodResult) reply).success(null);
                    return;
                }
            case 851392034:
                if (!method.equals("scheduleClassWindows")) {
                    break;
                } else {
                    String ssid3 = (String) call.argument("ssid");
                    String weekJson = (String) call.argument("weekJson");
                    // Both ssid and weekJson must be non-null and non-blank, otherwise bad_args is
                    // returned and nothing is scheduled.
                    if (ssid3 != null && !StringsKt.isBlank(ssid3) && weekJson != null && !StringsKt.isBlank(weekJson)) {
                        mainActivity.prepareScheduling();
                        ClassScheduler classScheduler = ClassScheduler.DEFAULT;
                        result = true;
                        // An unparseable week answers false; nothing is stored and no boundaries
                        // are rescheduled.
                        if (ClassroomSupport.parseWeek(weekJson) == null) {
                            Log.w("ClassSchedule", "ignoring unusable week schedule for \"" + ssid3 + "\"");
                            result = false;
                        } else {
                            Context applicationContext3 = mainActivity.getApplicationContext();
                            SharedPreferences sharedPreferencesWeek = applicationContext3.getSharedPreferences("class_schedule", 0);
                            SharedPreferences.Editor weekEditor = sharedPreferencesWeek.edit();
                            // Schedules are keyed per SSID, so storing a week for the same SSID
                            // again replaces the earlier one.
                            String weekKey = "week:".concat(ssid3);
                            weekEditor.putString(weekKey, weekJson).apply();
                            List today = ClassScheduler.todayClasses(mainActivity, ssid3);
                            // A null list of today's classes is replaced by an empty one, so the
                            // log line reads "no classes" instead of failing.
                            if (today == null) {
                                today = CollectionsKt.emptyList();
                            }
                            Log.i("ClassSchedule", "stored week schedule for \"" + ssid3 + "\": "
                                    + (today.isEmpty() ? "no classes"
                                    : CollectionsKt.joinToString(today, ", ", "", "", -1, "...", new ClassFormatter(1))));
                        }
                        if (result) {
                            ClassScheduler.scheduleNextBoundaries(mainActivity);
                            // If the time is already outside a window after rescheduling,
                            // stopClassService runs at once rather than waiting for an alarm.
                            if (ClassScheduler.currentWindowState(classScheduler, mainActivity, ssid3) == WindowState.OUTSIDE) {
                                ClassScheduler.stopClassService(mainActivity);
                            }
                        }
                        ((MethodResult) reply).success(result);
                        return;
                    }
                    ((MethodResult) reply).error("bad_args", "ssid and weekJson are required", null);
                    return;
                }
            case 1062587587:
                if (!method.equals("scheduleClassAlarms")) {
                    break;
                } else {
                    // prepareScheduling runs before the arguments are read; a missing periods list
                    // is treated as empty.
                    mainActivity.prepareScheduling();
                    List<Map<String, Object>> periods = (List) call.argument("periods");
                    if (periods == null) {
                        periods = CollectionsKt.emptyList();
                    }
                    Integer leadArg = (Integer) call.argument("leadMinutes");
                    int leadMinutes;
                    if (leadArg != null) {
                        leadMinutes = leadArg.intValue();
                    } else {
                        // Five minutes of lead time is used when leadMinutes is absent.
                        leadMinutes = 5;
                    }
                    JSONArray array = new JSONArray();
                    for (Map<String, Object> pm : periods) {
                        JSONObject entry = new JSONObject();
                        Object ssidValue = pm.get("ssid");
                        // Each period must have an ssid and a start; either one missing throws
                        // NullPointerException out of the handler. start is truncated to int, so
                        // {ssid A, start 480.7} is stored as {"ssid":"A","start":480}.
                        Objects.requireNonNull(ssidValue);
                        entry.put("ssid", (String) ssidValue);
                        Object startValue = pm.get("start");
                        Objects.requireNonNull(startValue);
                        entry.put("start", ((Number) startValue).intValue());
                        array.put(entry);
                    }
                    String periodsJson = array.toString();
                    Calendar calInstance = Calendar.getInstance();
                    // Year * 1000 + day of year identifies the day the alarms were set for
                    int dayStamp = (calInstance.get(Calendar.YEAR) * 1000) + calInstance.get(Calendar.DAY_OF_YEAR);
                    SharedPreferences prefsM = mainActivity.getSharedPreferences("schedule_alarms", Context.MODE_PRIVATE);
                    // The periods, the lead time and the day stamp are saved together before
                    // NetworkFlags schedules the alarms from the same JSON.
                    prefsM.edit().putString("periods_json", periodsJson).putInt("lead_minutes", leadMinutes).putInt("scheduled_day_stamp", dayStamp).apply();
                    NetworkFlags.scheduleAlarms(mainActivity, periodsJson, leadMinutes);
                    ((MethodResult) reply).success(null);
                    return;
                }
            case 1248265957:
                if (!method.equals("requestWifiOnce")) {
                    break;
                } else {
                    String ssid4 = (String) call.argument("ssid");
                    String password2 = (String) call.argument("password");
                    if (password2 == null) {
                        password2 = "";
                    }
                    Integer timeoutArg2 = (Integer) call.argument("timeoutMs");
                    // Defaults to 15000 ms when timeoutMs is absent.
                    long timeoutMs2 = timeoutArg2 != null ? (long) timeoutArg2.intValue() : 15000L;
                    if (ssid4 != null && !StringsKt.isBlank(ssid4)) {
                        ConnectivityManager cm = (ConnectivityManager) mainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
                        OneShotCallback sessionToCancel = NetworkFlags.pending;
                        // Any pending one-shot session is cancelled, and a registered callback is
                        // unregistered. The release time is recorded only when a callback was
                        // actually unregistered. IllegalArgumentException from an
                        // already-unregistered callback is ignored.
                        if (sessionToCancel != null) {
                            sessionToCancel.cancel();
                        }
                        ConnectivityManager.NetworkCallback callbackToUnregister = mainActivity.networkCallback;
                        if (callbackToUnregister != null) {
                            try {
                                cm.unregisterNetworkCallback(callbackToUnregister);
                            } catch (IllegalArgumentException ignored) {
                            }
                            NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
                        }
                        mainActivity.networkCallback = null;
                        WifiNetworkSpecifier specifier = (WifiNetworkSpecifier) ClassScheduler.ALTERNATE.buildSpecifier(mainActivity, ssid4, password2).specifier;
                        // The request asks for a Wi-Fi network matching the specifier and drops
                        // the internet capability, so a network without internet access can still
                        // satisfy it.
                        NetworkRequest providerRequest = new NetworkRequest.Builder().addTransportType(NetworkCapabilities.TRANSPORT_WIFI).removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).setNetworkSpecifier(specifier).build();
                        // Each call increments mainActivity.latestRequestId and gives the new value to
                        // both callbacks and the canceller.
                        int requestId = mainActivity.latestRequestId + 1;
                        mainActivity.latestRequestId = requestId;
                        // A handler on the main looper runs the delayed request and the timeout on
                        // the main thread.
                        Handler handler = new Handler(Looper.getMainLooper());
                        Ref.BooleanRef done = new Ref.BooleanRef();
                        Ref.ObjectRef activeCallbackHolder = new Ref.ObjectRef();
                        CancelNetworkRequest cancelRequest = new CancelNetworkRequest(done, mainActivity, requestId, handler, cm, activeCallbackHolder, (MethodResult) reply);
                        // cancelRequest is built first because the callback needs it. The holder
                        // is filled afterwards so both share the same callback reference and the
                        // same done flag.
                        activeCallbackHolder.element = new OneShotNetworkCallback(done, ssid4, mainActivity, requestId, handler, cm, activeCallbackHolder, (MethodResult) reply, cancelRequest);
                        // Marks a request as active in NetworkFlags before anything has been
                        // posted.
                        NetworkFlags.requestActive = true;
                        // Leave at least 2.5 s between releasing the previous callback and the new request
                        long remainingDelay = (NetworkFlags.lastReleaseAt + 2500L) - SystemClock.elapsedRealtime();
                        // Example: lastReleaseAt 10,000 with a current time of 11,000 gives a
                        // 1,500 ms delay. At 13,000 the result would be negative and becomes 0.
                        if (remainingDelay <= 0L) {
                            remainingDelay = 0L;
                        }
                        handler.postDelayed(new IssueNetworkRequest(done, cm, providerRequest, activeCallbackHolder, 2), remainingDelay);
                        // The timeout counts from when the request is issued, not from now. A
                        // 15,000 ms timeout with a 1,500 ms delay fires after 16,500 ms. No reply
                        // is sent here; the callbacks or the canceller send it.
                        handler.postDelayed(new FunctionRunnable(cancelRequest, 11), timeoutMs2 + remainingDelay);
                        return;
                    }
                    ((MethodResult) reply).error("bad_args", "ssid is required", null);
                    return;
                }
            case 2080358310:
                if (!method.equals("pauseHeartbeat")) {
                    break;
                } else {
                    ClassroomForegroundService.heartbeatPaused = true;
                    ((MethodResult) reply).success(null);
                    return;
                }
            default:
                break;
        }
        ((MethodResult) reply).notImplemented();
    }

    /**
     * Sets kind and payload exactly like the two-argument constructor.
     */
    public TaskDispatcher(Owner owner, Object payload, int kind) {
        this.kind = kind;
        this.payload = payload;
    }

    /**
     * Fixes kind at 13 with the response as payload, so a later invoke takes the default branch
     * and copies resp.type into the Tally's lastType.
     */
    public TaskDispatcher(Owner owner, RequestSpec spec, ResponseInfo resp, IOException error, boolean isRetry) {
        this.kind = 13;
        this.payload = resp;
    }
}
