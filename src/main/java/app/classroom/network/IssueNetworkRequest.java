/*
 * A deferred step of the one-shot Wi-Fi request. When run, it files the request with the callback
 * stored in the holder, and skips it once the shared state flag marks the request as finished.
 */
package app.classroom.network;

import android.net.ConnectivityManager;
import android.net.NetworkRequest;

import kotlin.jvm.internal.Ref;

/** Issues the held callback's network request unless the one-shot request is already done. */
public final class IssueNetworkRequest implements Runnable {
    public final Ref.BooleanRef state;
    public final ConnectivityManager cm;
    public final NetworkRequest request;
    public final Ref.ObjectRef holder;
    public final int kind;

    public IssueNetworkRequest(Ref.BooleanRef state, ConnectivityManager cm, NetworkRequest request, Ref.ObjectRef holder, int kind) {
        this.state = state;
        this.cm = cm;
        this.request = request;
        this.holder = holder;
        this.kind = kind;
    }

    @Override
    public void run() {
        // The state flag is shared with the callback and its cleanup, so a run that comes after
        // success or cancellation files nothing.
        if (!state.element) {
            // The holder must already contain a ConnectivityManager.NetworkCallback, otherwise the
            // cast fails.
            cm.requestNetwork(request, (ConnectivityManager.NetworkCallback) holder.element);
        }
    }
}
