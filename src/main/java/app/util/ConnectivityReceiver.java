/*
 * One BroadcastReceiver type serves five unrelated consumers; the kind fixed at construction
 * decides both how target is cast and what onReceive does. Kind 0 turns the active network into a
 * small integer code and hands it to a NetworkTypeMonitor. Kind 1 feeds audio capabilities parsed
 * from the intent to a CapabilityWatcher, kind 2 refreshes a BroadcastClient, and kind 3 forwards
 * a "status" extra to the activity's event sink. Any other kind, including 4 from the no-argument
 * constructor, waits for connectivity and then schedules one background sync. register() only
 * works for that last kind, because it casts target to BackgroundSync.
 */
package app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

import cr.escuela.asistencia_aula.MainActivity;

import channels.EventReceiver;
import app.compat.BroadcastClient;
import app.messaging.BackgroundSync;
import app.render.Capabilities;
import app.render.CapabilityWatcher;

/**
 * Broadcast receiver whose kind selects the reaction: network type
 * classification, audio capability changes, client refreshes, call status
 * forwarding, or starting a background sync once connectivity returns.
 */
public final class ConnectivityReceiver extends BroadcastReceiver {
    /**
     * Selects the branch in onReceive; 0 to 3 have dedicated branches and every other value falls
     * to the background-sync branch.
     */
    public final int kind;
    /**
     * Its runtime type must match kind; the sync branch sets it to null after firing, so later
     * broadcasts do nothing.
     */
    public Object target;

    public ConnectivityReceiver(Object obj, int kind) {
        this.kind = kind;
        this.target = obj;
    }

    /**
     * Registers for the connectivity action through the sync's context; calling this when target
     * is not a BackgroundSync fails the cast.
     */
    public void register() {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Connectivity change received registered");
        }
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context context = ((BackgroundSync) this.target).messaging.context;
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        switch (kind) {
            case 0:
                NetworkTypeMonitor monitor = (NetworkTypeMonitor) this.target;
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Stays 0 when no ConnectivityManager is available or reading the active network
                // throws SecurityException; both exits jump past the classification block.
                int networkType = 0;
                classify:
                {
                    if (connectivityManager != null) {
                        NetworkInfo activeNetworkInfo;
                        try {
                            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                        } catch (SecurityException e) {
                            break classify;
                        }
                        // A missing network, or one that is not connected, yields 1.
                        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                            int type = activeNetworkInfo.getType();
                            // Types 0, 4 and 5 skip the branches below and are classified by
                            // subtype; type 1 gives 2, type 6 gives 5, type 9 gives 7 and any
                            // other type gives 8.
                            if (type != 0) {
                                if (type == 1) {
                                    networkType = 2;
                                    break classify;
                                }
                                if (type != 4 && type != 5) {
                                    if (type != 6) {
                                        if (type != 9) {
                                            networkType = 8;
                                            break classify;
                                        }
                                        networkType = 7;
                                        break classify;
                                    }
                                    networkType = 5;
                                    break classify;
                                }
                            }
                            // Mobile connections are classified by their subtype.
                            switch (activeNetworkInfo.getSubtype()) {
                                // Example: type 0 with subtype 13 yields 5, while subtypes 16, 19
                                // or any other unlisted value yield 6.
                                case 1:
                                case 2:
                                    networkType = 3;
                                    break;
                                case 3:
                                case 4:
                                case 5:
                                case 6:
                                case 7:
                                case 8:
                                case 9:
                                case 10:
                                case 11:
                                case 12:
                                case 14:
                                case 15:
                                case 17:
                                    networkType = 4;
                                    break;
                                case 13:
                                    networkType = 5;
                                    break;
                                case 18:
                                    networkType = 2;
                                    break;
                                // Subtype 20 yields 9 only on API 29 or later; on older releases
                                // the code stays 0.
                                case 20:
                                    if (Platform.sdkInt >= 29) {
                                        networkType = 9;
                                    }
                                    break;
                                default:
                                    networkType = 6;
                                    break;
                            }
                        } else {
                            networkType = 1;
                        }
                    }
                }
                // On API 31+ a type-5 result is handed to a telephony callback for refinement.
                if (Platform.sdkInt >= 31 && networkType == 5) {
                    // The callback is registered on the main executor and then unregistered at
                    // once, and this path dispatches nothing itself. Any RuntimeException,
                    // including one from a null TelephonyManager, falls back to dispatching the
                    // plain 5.
                    try {
                        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        DisplayInfoCallback callback = new DisplayInfoCallback(monitor);
                        telephonyManager.registerTelephonyCallback(context.getMainExecutor(), callback);
                        telephonyManager.unregisterTelephonyCallback(callback);
                    } catch (RuntimeException e) {
                        NetworkTypeMonitor.dispatchState(5, monitor);
                    }
                } else {
                    // dispatchState ignores a code equal to the stored one, so only real changes
                    // reach listeners.
                    NetworkTypeMonitor.dispatchState(networkType, monitor);
                }
                return;
            case 1:
                // The sticky broadcast replayed at registration reports existing state rather than
                // a change, so it is skipped.
                if (!isInitialStickyBroadcast()) {
                    CapabilityWatcher watcher = (CapabilityWatcher) this.target;
                    watcher.onCapabilities(Capabilities.fromIntent(context, intent, watcher.attributes, watcher.routingDevice));
                }
                return;
            case 2:
                ((BroadcastClient) this.target).refresh();
                return;
            case 3:
                // Only a non-null "status" string is forwarded, and only while the activity's
                // statusSink is set.
                if (intent != null) {
                    String status = intent.getStringExtra("status");
                    if (status != null) {
                        EventReceiver statusSink = ((MainActivity) this.target).statusSink;
                        if (statusSink != null) {
                            statusSink.success(status);
                        }
                    }
                }
                return;
            default:
                BackgroundSync backgroundSync = (BackgroundSync) this.target;
                // Nothing happens until the device reports a connection; until then the receiver
                // stays registered for the next broadcast.
                if (backgroundSync != null && backgroundSync.isDeviceConnected()) {
                    if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
                        Log.d("FirebaseMessaging", "Connectivity changed. Starting background sync.");
                    }
                    // Schedules the sync with no delay, then unregisters and drops the target, so
                    // this receiver fires at most once.
                    FirebaseMessaging.scheduleSync(backgroundSync, 0L);
                    backgroundSync.messaging.context.unregisterReceiver(this);
                    this.target = null;
                }
                return;
        }
    }

    /**
     * Uses kind 4 with a null target, so onReceive takes the sync branch and returns immediately
     * until target is assigned.
     */
    public ConnectivityReceiver() {
        this.kind = 4;
    }
}
