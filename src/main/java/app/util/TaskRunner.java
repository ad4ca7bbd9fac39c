/*
 * Packs a deferred action into one Runnable. kind picks the branch in run, and payload and
 * argument are cast to the types that branch expects, so the creator must pair them correctly or
 * run throws ClassCastException. The branches cover network-type delivery, player and renderer
 * events, serial and prioritized task execution, lazy dependency wiring, push handling and
 * completion of futures and completion sources. Any kind above 26 or below 0 falls to the default
 * ValueTask branch.
 */
package app.util;

import android.app.job.JobParameters;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.Process;
import android.os.StrictMode;

import com.cloudwebrtc.webrtc.audio.AudioSwitchManager;
import com.cloudwebrtc.webrtc.utils.AnyThreadResult;
import com.cloudwebrtc.webrtc.utils.AnyThreadSink;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.hiennv.flutter_callkit_incoming.FlutterCallkitIncomingPlugin;

import cr.escuela.asistencia_aula.AulaPushService;

import app.bandwidth.NetworkTypeListener;
import app.classroom.network.ClassroomSupport;
import app.callback.CallbackHolder;
import channels.MethodChannel;
import app.collection.CompactMap;
import app.compat.SerialExecutor;
import app.components.DeferredProvider;
import app.components.LazySet;
import app.config.AudioConfig;
import app.errors.Failures;
import app.events.DeferredCallback;
import app.events.EventCollector;
import app.events.EventTime;
import app.events.SimpleEvent;
import app.executor.SettableTask;
import app.executor.ThreadSettings;
import app.extract.SeekIndex;
import app.fonts.FontCallback;
import app.future.BaseFuture;
import app.imaging.BitmapRequest;
import app.inject.ValueProvider;
import app.messaging.PushMessage;
import app.messaging.ValueTask;
import app.platform.dispatch.DispatchHost;
import app.platform.dispatch.DispatchRequest;
import app.platform.dispatch.PendingDispatch;
import app.platform.dispatch.TaggedAction;
import app.player.CompositeTimeline;
import app.player.CounterSet;
import app.player.FrameSizeEvent;
import app.player.InfoUpdate;
import app.player.PlaybackState;
import app.player.PlayerImpl;
import app.player.PlayerListener;
import app.player.SourceHolder;
import app.playlist.PlaylistBundle;
import app.push.PushStore;
import app.render.AudioOutputRenderer;
import app.render.EventTask;
import app.render.RendererEvents;
import app.seek.UnseekableIndex;
import app.source.PeriodId;
import app.source.SourcePeriod;
import app.streaming.StreamLoader;
import app.streaming.StreamSegment;
import app.streaming.StreamSession;
import tasks.CompletionSource;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import app.media.FrameSize;
import app.media.MediaTimeline;
import app.media.PeriodInfo;

/**
 * Runnable that performs one of several small deferred actions, selected by
 * its kind, on a payload and an argument.
 */
public final class TaskRunner implements Runnable {
    public final int kind;
    public final Object payload;
    public final Object argument;

    public TaskRunner(int kind, Object payload, Object argument) {
        this.kind = kind;
        this.payload = payload;
        this.argument = argument;
    }

    @Override
    public void run() {
        // Holds Long.MIN_VALUE + 1 and reaches updateState unchanged unless kind 7 derives a
        // discontinuity position.
        long stateAtPeriodUs = -9223372036854775807L;
        // Only kind 7 reads this; it is cleared when the new state keeps the same period and
        // position.
        boolean positionDiscontinuity = true;
        boolean live = false;
        switch (kind) {
            case 0:
                NetworkTypeMonitor networkTypeMonitor = (NetworkTypeMonitor) payload;
                NetworkTypeListener networkTypeListener = (NetworkTypeListener) argument;
                // Delivers the code current when the task runs, read under the monitor's lock.
                networkTypeListener.onNetworkTypeChanged(networkTypeMonitor.getState());
                return;
            case 1:
                BitmapRequest bitmapRequest = (BitmapRequest) payload;
                Bitmap bitmap = (Bitmap) argument;
                bitmapRequest.callback.onBitmap(bitmap);
                return;
            case 2:
                AudioSwitchManager.selectAudioOutput((AudioSwitchManager) payload, (Class) argument);
                return;
            case 3:
                AnyThreadResult.deliverSuccess((AnyThreadResult) payload, argument);
                return;
            case 4:
                AnyThreadSink.deliverEvent((AnyThreadSink) payload, argument);
                return;
            case 5:
                FlutterCallkitIncomingPlugin.EventCallbackHandler.deliverEvent((FlutterCallkitIncomingPlugin.EventCallbackHandler) payload,
                        (Map) argument);
                return;
            case 6:
                DispatchHost dispatchHost = (DispatchHost) payload;
                DispatchRequest dispatchRequest = (DispatchRequest) argument;
                // Only enqueues; the request is handled later, when the queue runs the
                // PendingDispatch.
                dispatchHost.queue.post(new PendingDispatch(dispatchRequest, dispatchHost));
                return;
            case 7:
                PlayerImpl player = (PlayerImpl) payload;
                InfoUpdate infoUpdate = (InfoUpdate) argument;
                // State is applied only once all outstanding acknowledgements are counted. With
                // pendingAcks 3, an update carrying 2 leaves 1 and only records its discontinuity.
                // The next update carrying 1 reaches 0 and applies its state.
                int remainingAcks = player.pendingAcks - infoUpdate.acks;
                player.pendingAcks = remainingAcks;
                if (infoUpdate.discontinuity) {
                    player.discontinuityReason = infoUpdate.reason;
                    player.hasPendingDiscontinuity = true;
                }
                if (remainingAcks == 0) {
                    MediaTimeline timeline = ((PlaybackState) infoUpdate.state).timeline;
                    // Going from a non-empty to an empty timeline resets the masking window to -1
                    // and its position to 0.
                    if (!player.state.timeline.isEmpty() && timeline.isEmpty()) {
                        player.maskingWindowIndex = -1;
                        player.maskingPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // Child timelines map one-to-one onto sourceHolders by index; checkState
                        // enforces equal counts before copying.
                        List timelines = Arrays.asList(((CompositeTimeline) timeline).timelines);
                        Checks.checkState(timelines.size() == player.sourceHolders.size());
                        for (int index = 0; index < timelines.size(); index++) {
                            ((SourceHolder) player.sourceHolders.get(index)).timeline = (MediaTimeline) timelines.get(index);
                        }
                    }
                    if (player.hasPendingDiscontinuity) {
                        // If the period is the same and the requested position equals the current
                        // position, no position discontinuity is reported.
                        if (((PlaybackState) infoUpdate.state).periodId.equals(player.state.periodId)
                                && ((PlaybackState) infoUpdate.state).requestedPositionUs == player.state.positionUs) {
                            positionDiscontinuity = false;
                        }
                        if (positionDiscontinuity) {
                            // For an empty timeline or an ad period the requested position is used
                            // as is. Otherwise fillPeriod loads the period and its offset is
                            // added; a requested 5,000,000 plus an offset of 1,000,000 gives
                            // 6,000,000.
                            if (timeline.isEmpty() || ((PlaybackState) infoUpdate.state).periodId.isAd()) {
                                stateAtPeriodUs = ((PlaybackState) infoUpdate.state).requestedPositionUs;
                            } else {
                                PlaybackState playbackState = (PlaybackState) infoUpdate.state;
                                PeriodId periodId = playbackState.periodId;
                                long requestedPositionUs = playbackState.requestedPositionUs;
                                Object periodUid = periodId.uid;
                                PeriodInfo period = player.period;
                                timeline.fillPeriod(periodUid, period);
                                stateAtPeriodUs = requestedPositionUs + period.offsetUs;
                            }
                        }
                    } else {
                        // Without a pending discontinuity, updateState receives the initial
                        // sentinel and false.
                        stateAtPeriodUs = -9223372036854775807L;
                        positionDiscontinuity = false;
                    }
                    // Cleared before updateState so the flag never carries over into the next
                    // update.
                    player.hasPendingDiscontinuity = false;
                    player.updateState((PlaybackState) infoUpdate.state, 1, positionDiscontinuity, player.discontinuityReason, stateAtPeriodUs, -1, false);
                    return;
                }
                return;
            case 8:
                RendererEvents rendererEvents = (RendererEvents) payload;
                CounterSet counters = (CounterSet) argument;
                // The empty block waits until any thread holding the counters' monitor releases
                // it, so writes made under that monitor are visible below.
                synchronized (counters) {
                }
                PlayerListener playerListener = rendererEvents.listener;
                EventCollector collector = playerListener.player.collector;
                // Sends event 1013, stamped with the time of the collector's current period.
                collector.send(collector.timeFor((PeriodId) collector.periodQueue.currentId), 1013, new SimpleEvent(13));
                return;
            case 9:
                CallbackHolder callbackHolder = (CallbackHolder) payload;
                AudioConfig audioConfig = (AudioConfig) argument;
                RendererEvents outputEvents = ((AudioOutputRenderer) callbackHolder.target).events;
                Handler eventHandler = outputEvents.handler;
                // With no handler the event is dropped rather than posted.
                if (eventHandler != null) {
                    eventHandler.post(new EventTask(outputEvents, audioConfig, 2));
                }
                return;
            case 10:
                SerialExecutor serialExecutor = (SerialExecutor) payload;
                Runnable queuedTask = (Runnable) argument;
                try {
                    queuedTask.run();
                    return;
                } finally {
                    // Runs even when the task throws, so the executor moves on to its next task;
                    // the exception still propagates.
                    serialExecutor.scheduleNext();
                }
            case 11:
                DeferredProvider deferredProvider = (DeferredProvider) payload;
                ValueProvider valueProvider = (ValueProvider) argument;
                // Once a delegate other than EMPTY is set, later calls go to Failures.illegalState
                // instead of replacing it.
                if (deferredProvider.delegate != DeferredProvider.EMPTY) {
                    Failures.illegalState("provide() can be called only once.");
                    return;
                }
                DeferredCallback pendingCallback;
                // Both fields change in one synchronized block, which keeps them consistent for
                // other code that locks the provider; handle then runs outside the lock.
                synchronized (deferredProvider) {
                    pendingCallback = deferredProvider.callback;
                    deferredProvider.callback = null;
                    deferredProvider.delegate = valueProvider;
                }
                // The waiting callback gets the new provider; throws NullPointerException when no
                // callback was pending.
                pendingCallback.handle(valueProvider);
                return;
            case 12:
                LazySet lazySet = (LazySet) payload;
                ValueProvider addedProvider = (ValueProvider) argument;
                synchronized (lazySet) {
                    // Before values exists the provider is queued unresolved; after that, get() is
                    // called immediately and its value is added.
                    if (lazySet.values == null) {
                        lazySet.pending.add(addedProvider);
                    } else {
                        lazySet.values.add(addedProvider.get());
                    }
                }
                return;
            case 13:
                Context context = (Context) payload;
                BroadcastReceiver.PendingResult pendingResult = (BroadcastReceiver.PendingResult) argument;
                boolean shouldNotify;
                // The normal path and the throwing path each call pendingResult.finish once, which
                // the broadcast needs in order to complete. The check is rescheduled after a
                // failure or when it returns true, and scheduling errors are ignored.
                try {
                    shouldNotify = ClassroomSupport.runAulaCheck(context);
                } catch (Throwable th) {
                    try {
                        ClassroomSupport.scheduleAulaCheck(context);
                    } catch (Exception ignored) {
                    }
                    pendingResult.finish();
                    // The original failure is rethrown after cleanup.
                    throw th;
                }
                if (shouldNotify) {
                    try {
                        ClassroomSupport.scheduleAulaCheck(context);
                    } catch (Exception ignored) {
                    }
                }
                pendingResult.finish();
                return;
            case 14:
                MethodChannel pushChannel = (MethodChannel) payload;
                PushMessage pushMessage = (PushMessage) argument;
                // data is built once from the bundle and cached on the message, so later runs
                // reuse it.
                if (pushMessage.data == null) {
                    BaseBundle bundle = pushMessage.bundle;
                    CompactMap compactMap = new CompactMap();
                    for (String key : bundle.keySet()) {
                        Object rawValue = bundle.get(key);
                        if (rawValue instanceof String) {
                            String stringValue = (String) rawValue;
                            // Only string values are kept, and keys starting with "google." or
                            // "gcm.", as well as "from", "message_type" and "collapse_key", are
                            // skipped. For example, {t="a", from="b", n=5} yields {t="a"}.
                            if (!key.startsWith("google.") && !key.startsWith("gcm.") && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                                compactMap.put(key, stringValue);
                            }
                        }
                    }
                    pushMessage.data = compactMap;
                }
                // The "t" entry is passed as the argument, null when absent, with no result
                // callback.
                pushChannel.invoke("pushWake", pushMessage.data.get("t"), null);
                return;
            case 15:
                AulaPushService aulaPushService = (AulaPushService) payload;
                String pushValue = (String) argument;
                // Saves through the service's application context rather than the service itself.
                Context applicationContext = aulaPushService.getApplicationContext();
                PushStore.save(applicationContext, pushValue);
                return;
            case 16:
                Context storeContext = (Context) payload;
                String storedValue = (String) argument;
                PushStore.save(storeContext, storedValue);
                return;
            case 17:
                ThreadSettings threadSettings = (ThreadSettings) payload;
                Runnable task = (Runnable) argument;
                // The priority and StrictMode policy apply to the current thread and stay set
                // after the task returns; a null policy leaves the existing one in place.
                Process.setThreadPriority(threadSettings.priority);
                StrictMode.ThreadPolicy threadPolicy = threadSettings.threadPolicy;
                if (threadPolicy != null) {
                    StrictMode.setThreadPolicy(threadPolicy);
                }
                task.run();
                return;
            case 18:
                Callable callable = (Callable) payload;
                CallbackHolder resultHolder = (CallbackHolder) argument;
                try {
                    Object result = callable.call();
                    SettableTask settableTask = (SettableTask) resultHolder.target;
                    // casValue succeeds only while the stored value is still null, so a null
                    // result is replaced by NULL_RESULT. If the swap fails, the task already holds
                    // a value and complete is skipped.
                    if (result == null) {
                        result = BaseFuture.NULL_RESULT;
                    }
                    if (BaseFuture.ATOMIC_HELPER.casValue(settableTask, null, result)) {
                        BaseFuture.complete(settableTask);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    // Any Exception thrown inside the try, whether from call or from completing
                    // the task, goes to setException.
                    resultHolder.setException(e);
                    return;
                }
            case 19:
                StreamLoader streamLoader = (StreamLoader) payload;
                StreamSegment streamSegment = (StreamSegment) argument;
                CallbackHolder sessionHolder = streamLoader.callbacks;
                Uri remotePath = streamSegment.uri;
                StreamSession streamSession = (StreamSession) sessionHolder.target;
                // The bundle is looked up by the segment's URI in the session tracker and reloaded
                // with true.
                PlaylistBundle playlistBundle = (PlaylistBundle) streamSession.tracker.bundles.get(remotePath);
                playlistBundle.reload(true);
                return;
            case 20:
                PlaylistBundle pendingBundle = (PlaylistBundle) payload;
                Uri playlistUri = (Uri) argument;
                // loadPending is cleared before load runs.
                pendingBundle.loadPending = false;
                pendingBundle.load(playlistUri);
                return;
            case 21:
                SourcePeriod sourcePeriod = (SourcePeriod) payload;
                SeekIndex seekIndex = (SeekIndex) argument;
                // A non-null headers value replaces the reported index with an unseekable one, yet
                // durationUs still comes from the reported index.
                sourcePeriod.seekIndex = sourcePeriod.headers == null ? seekIndex : new UnseekableIndex(-9223372036854775807L);
                sourcePeriod.durationUs = seekIndex.getDurationUs();
                // Live means no known length and a duration equal to the sentinel; live periods
                // get dataType 7 and all others get 1.
                if (!sourcePeriod.hasKnownLength && seekIndex.getDurationUs() == -9223372036854775807L) {
                    live = true;
                }
                sourcePeriod.isLive = live;
                sourcePeriod.dataType = live ? 7 : 1;
                // A prepared period reports duration, the reported index's seekability and the
                // live flag to its listener; otherwise maybeFinishPrepare continues preparation.
                if (sourcePeriod.prepared) {
                    sourcePeriod.listener.onSourceInfoRefreshed(sourcePeriod.durationUs, seekIndex.isSeekable(), sourcePeriod.isLive);
                } else {
                    sourcePeriod.maybeFinishPrepare();
                }
                return;
            case 22:
                ((FontCallback) payload).deliver((Typeface) argument);
                return;
            case 23:
                RendererEvents videoEvents = (RendererEvents) payload;
                FrameSize frameSize = (FrameSize) argument;
                PlayerListener videoListener = videoEvents.listener;
                // Event 25 carries the new frame size to the player's listeners.
                videoListener.player.listeners.queueEvent(25, new FrameSizeEvent(frameSize));
                return;
            case 24:
                RendererEvents disabledEvents = (RendererEvents) payload;
                CounterSet disabledCounters = (CounterSet) argument;
                // The same empty-lock wait as kind 8, before the counters are sent with event
                // 1020.
                synchronized (disabledCounters) {
                }
                PlayerListener disabledListener = disabledEvents.listener;
                EventCollector eventCollector = disabledListener.player.collector;
                EventTime eventTime = eventCollector.timeFor((PeriodId) eventCollector.periodQueue.currentId);
                eventCollector.send(eventTime, 1020, new TaggedAction(eventTime, disabledCounters, 11));
                return;
            case 25:
                JobInfoSchedulerService jobInfoSchedulerService = (JobInfoSchedulerService) payload;
                JobParameters jobParameters = (JobParameters) argument;
                // false tells JobScheduler not to reschedule this job.
                jobInfoSchedulerService.jobFinished(jobParameters, false);
                return;
            case 26:
                FirebaseMessaging firebaseMessaging = (FirebaseMessaging) payload;
                CompletionSource resultSource = (CompletionSource) argument;
                try {
                    // blockingGetToken runs on the thread executing this task; its token completes
                    // resultSource, and an exception fails it.
                    resultSource.setResult(firebaseMessaging.blockingGetToken());
                    return;
                } catch (Exception e) {
                    resultSource.task.fail(e);
                    return;
                }
            default:
                // Computes the value on this thread and completes valueSource with it, or fails
                // valueSource with the thrown exception.
                ValueTask valueTask = (ValueTask) payload;
                CompletionSource valueSource = (CompletionSource) argument;
                try {
                    valueSource.setResult(valueTask.compute());
                    return;
                } catch (Exception e) {
                    valueSource.task.fail(e);
                    return;
                }
        }
    }
}
