/*
 * Cancels one pending network request: it marks the shared state, clears the global pending flag
 * if this request is still the latest, drops queued handler work, unregisters the network
 * callback, records the release time and answers the waiting result with false. The BooleanRef,
 * callback holder and handler are shared with the code that built this object. Every path that can
 * finish the same request must pass the same state object, or the request could be answered twice.
 */
package app.classroom.network;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;

import cr.escuela.asistencia_aula.MainActivity;
import core.NetworkFlags;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import results.MethodResult;

public final class CancelNetworkRequest implements Function0 {
    public final Ref.BooleanRef state;
    public final MainActivity activity;
    public final int requestId;
    public final Handler handler;
    public final ConnectivityManager connectivityManager;
    /**
     * Holds the NetworkCallback for this request. It must be set before invoke runs; otherwise
     * invoke throws an uninitialized-property exception after state has already been marked.
     */
    public final Ref.ObjectRef callbackHolder;
    public final MethodResult result;

    public CancelNetworkRequest(
            final Ref.BooleanRef state,
            final MainActivity activity,
            final int requestId,
            final Handler handler,
            final ConnectivityManager connectivityManager,
            final Ref.ObjectRef callbackHolder,
            final MethodResult result
    ) {
        super();
        this.state = state;
        this.activity = activity;
        this.requestId = requestId;
        this.handler = handler;
        this.connectivityManager = connectivityManager;
        this.callbackHolder = callbackHolder;
        this.result = result;
    }

    @Override
    public final Object invoke() {
        // Setting state.element first makes this one-shot: a repeat call with the same state does
        // nothing.
        if (!state.element) {
            state.element = true;
            // Only a request whose id still equals activity.latestRequestId clears the pending flag, so
            // a stale request leaves a newer one's flag set.
            if (activity.latestRequestId == requestId) {
                NetworkFlags.requestActive = false;
            }
            // Passing null removes every pending callback and message on this handler, not only
            // ones tied to this request.
            handler.removeCallbacksAndMessages(null);
            try {
                final Object callback = callbackHolder.element;
                if (callback == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("callback");
                    throw null;
                }
                // Android throws IllegalArgumentException when the callback is not registered, for
                // example when it was already unregistered. That exception is swallowed so the
                // rest of the cancellation still runs.
                connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) callback);
            } catch (final IllegalArgumentException ignored) {
            }
            // elapsedRealtime counts from boot and is not affected by wall-clock changes, so
            // lastReleaseAt is only comparable to other elapsedRealtime readings.
            NetworkFlags.lastReleaseAt = SystemClock.elapsedRealtime();
            final ConnectivityManager.NetworkCallback networkCallback = activity.networkCallback;
            final Object callback = callbackHolder.element;
            if (callback == null) {
                Intrinsics.throwUninitializedPropertyAccessException("callback");
                throw null;
            }
            // The activity's reference is cleared only if it is this same callback object, so a
            // newer request's callback stays in place.
            if (networkCallback == (ConnectivityManager.NetworkCallback) callback) {
                activity.networkCallback = null;
            }
            result.success(Boolean.FALSE);
        }
        return Unit.INSTANCE;
    }
}
