/*
 * Keeps the process-wide latest network-type code produced by ConnectivityReceiver kind 0.
 * getInstance creates the single instance on its first call, and that constructor registers the
 * receiver. Each broadcast then calls dispatchState, which stores a new code under lock and
 * notifies weakly held listeners outside the lock only when the code changed. state is 0 until the
 * first broadcast is classified.
 */
package app.util;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import app.bandwidth.NetworkTypeListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current network type, fed by a connectivity receiver, and
 * notifies the registered listeners when it changes.
 */
public final class NetworkTypeMonitor {
    public static NetworkTypeMonitor instance;
    public final Object handler;
    /**
     * Holds WeakReference entries to NetworkTypeListener; an entry whose referent was collected is
     * removed during the next dispatch.
     */
    public final List listeners;
    public final Object lock;
    public int state;

    public NetworkTypeMonitor(Context context) {
        this.handler = new Handler(Looper.getMainLooper());
        this.listeners = new CopyOnWriteArrayList();
        this.lock = new Object();
        this.state = 0;
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        context.registerReceiver(new ConnectivityReceiver(this, 0), filter);
    }

    public static synchronized NetworkTypeMonitor getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkTypeMonitor(context);
        }
        return instance;
    }

    public int getState() {
        int current;
        synchronized (this.lock) {
            current = this.state;
        }
        return current;
    }

    public static void dispatchState(int newState, NetworkTypeMonitor monitor) {
        synchronized (monitor.lock) {
            // An equal code returns early, so repeated broadcasts with the same result notify no
            // one.
            if (monitor.state == newState) {
                return;
            }
            monitor.state = newState;
        }
        // The CopyOnWriteArrayList iterator walks a snapshot, so removing cleared entries mid-loop
        // is allowed; listeners run without holding lock.
        Iterator it = ((CopyOnWriteArrayList) monitor.listeners).iterator();
        while (it.hasNext()) {
            WeakReference weakReference = (WeakReference) it.next();
            NetworkTypeListener listener = (NetworkTypeListener) weakReference.get();
            if (listener != null) {
                listener.onNetworkTypeChanged(newState);
            } else {
                ((CopyOnWriteArrayList) monitor.listeners).remove(weakReference);
            }
        }
    }

    public int getCapabilityFlags() {
        // Reads state without taking lock; code 2 maps to 2048, 3 to 512 and every other code to
        // 0.
        int current = this.state;
        if (current != 2) {
            return current != 3 ? 0 : 512;
        }
        return 2048;
    }

    /**
     * This constructor registers no receiver and copies items into a fresh list; a null data array
     * falls back to a plain Object as the lock.
     */
    public NetworkTypeMonitor(int type, String name, int value, ArrayList items, byte[] data) {
        this.handler = name;
        this.state = value;
        this.listeners = items == null ? new CopyOnWriteArrayList() : new CopyOnWriteArrayList(items);
        this.lock = data == null ? new Object() : data;
    }
}
