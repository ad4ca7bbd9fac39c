/*
 * Receives the outcome of a one-shot request for the classroom Wi-Fi and answers the Dart call
 * once. The shared state flag is the guard: the first onAvailable sets it, binds the whole process
 * to the network, clears pending work on the handler, stores the callback on the activity and
 * replies TRUE. onUnavailable hands over to the CancelNetworkRequest fallback, which does its own
 * cleanup and reply. requestId is compared with the activity's latestRequestId so that an older
 * request cannot clear the flag of a newer one.
 */
package app.classroom.network;

import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Handler;
import android.util.Log;

import cr.escuela.asistencia_aula.MainActivity;
import core.NetworkFlags;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import results.MethodResult;

public final class OneShotNetworkCallback extends ConnectivityManager.NetworkCallback {
    public final Ref.BooleanRef state;
    public final String ssid;
    public final MainActivity activity;
    public final int requestId;
    public final Handler handler;
    public final ConnectivityManager connectivityManager;
    public final Ref.ObjectRef callbackHolder;
    public final MethodResult result;
    public final CancelNetworkRequest fallback;
    public OneShotNetworkCallback(
            final Ref.BooleanRef state,
            final String ssid,
            final MainActivity activity,
            final int requestId,
            final Handler handler,
            final ConnectivityManager connectivityManager,
            final Ref.ObjectRef callbackHolder,
            final MethodResult result,
            final CancelNetworkRequest fallback
    ) {
        super();
        this.state = state;
        this.ssid = ssid;
        this.activity = activity;
        this.requestId = requestId;
        this.handler = handler;
        this.connectivityManager = connectivityManager;
        this.callbackHolder = callbackHolder;
        this.result = result;
        this.fallback = fallback;
    }

    @Override
    public final void onAvailable(final Network network) {
        // A null network throws NullPointerException here, before any state changes.
        network.getClass();
        // Once state.element is set, later calls return without binding or reporting.
        if (state.element) {
            return;
        }
        Log.i("MainActivity", "requestClassroomNetworkOnce: onAvailable network=" + network + " ssid=" + ssid);
        // The flag is set before any reply, so a repeated onAvailable, or the fallback, sees the
        // request as finished.
        state.element = true;
        // A stale request id leaves requestActive untouched.
        if (this.activity.latestRequestId == this.requestId) {
            NetworkFlags.requestActive = false;
        }
        // Drops every pending callback and message on this handler, so queued work posted there,
        // such as a timeout, no longer runs after success.
        handler.removeCallbacksAndMessages(null);
        // This makes the network the process default, so later sockets opened without an explicit
        // network go through it.
        this.connectivityManager.bindProcessToNetwork(network);
        Object callback = this.callbackHolder.element;
        if (callback == null) {
            // If the holder is still empty this throws, after the process is already bound but
            // before success is sent.
            Intrinsics.throwUninitializedPropertyAccessException("callback");
            throw null;
        }
        // Stored so CancelNetworkRequest can recognise this callback by identity and clear it.
        activity.networkCallback = (ConnectivityManager.NetworkCallback) callback;
        // Sent at most once, since every later onAvailable returns at the state check.
        this.result.success(Boolean.TRUE);
    }

    @Override
    public final void onUnavailable() {
        Log.i("MainActivity", "requestClassroomNetworkOnce: onUnavailable ssid=".concat(ssid));
        // Runs the fallback's cleanup, which reports FALSE unless its state flag is already set.
        this.fallback.invoke();
    }
}
