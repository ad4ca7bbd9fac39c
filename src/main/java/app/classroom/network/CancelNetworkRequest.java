package app.classroom.network;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.SystemClock;

import cr.escuela.asistencia_aula.MainActivity;
import f6.NetworkFlags;
import h8.k_2;
import u8.a_2;
import v8.h_2;
import v8.o_2;
import v8.q_2;
import w7.j;

public final class CancelNetworkRequest implements a_2 {
    public final o_2 state;
    public final MainActivity activity;
    public final int requestId;
    public final Handler handler;
    public final ConnectivityManager connectivityManager;
    public final q_2 callbackHolder;
    public final j result;

    public CancelNetworkRequest(
            final o_2 state,
            final MainActivity activity,
            final int requestId,
            final Handler handler,
            final ConnectivityManager connectivityManager,
            final q_2 callbackHolder,
            final j result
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
    public final Object c() {
        final o_2 state = this.state;
        final MainActivity activity = this.activity;
        final int requestId = this.requestId;
        final Handler handler = this.handler;
        final ConnectivityManager connectivityManager = this.connectivityManager;
        final q_2 callbackHolder = this.callbackHolder;
        final j result = this.result;


        // Static read that makes sure MainActivity is initialised.
        final int i = MainActivity.staticInitMarker;
        // Setting state.l first makes this one-shot: a repeat call with the same state does
        // nothing.
        if (!state.l) {
            state.l = true;
            // Only a request whose id still equals activity.retryCount clears the pending flag, so
            // a stale request leaves a newer one's flag set.
            if (activity.retryCount == requestId) {
                NetworkFlags.requestPending = false;
            }
            // A null token removes every pending callback and message on this handler, not only
            // this request's.
            handler.removeCallbacksAndMessages(null);
            try {
                final Object callback = callbackHolder.l;
                if (callback == null) {
                    h_2.f("callback");
                    throw null;
                }
                // IllegalArgumentException, thrown when the callback is not registered, is ignored
                // so the rest of the cleanup still runs.
                connectivityManager.unregisterNetworkCallback((ConnectivityManager.NetworkCallback) callback);
            } catch (final IllegalArgumentException ignored) {
            }
            NetworkFlags.lastCancelTime = SystemClock.elapsedRealtime();
            final ConnectivityManager.NetworkCallback networkCallback = activity.networkCallback;
            final Object callback = callbackHolder.l;
            if (callback == null) {
                h_2.f("callback");
                throw null;
            }
            // Cleared only when the activity still holds this request's callback. One stored by
            // another request is kept.
            if (networkCallback == (ConnectivityManager.NetworkCallback) callback) {
                activity.networkCallback = null;
            }
            result.success(Boolean.FALSE);
        }
        return k_2.a;
    }
}
