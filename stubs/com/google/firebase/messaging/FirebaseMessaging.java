// Stand-in for Firebase Messaging: its token is made and kept on this device (no server is
// asked), its work runs on its own executor, and scheduleSync runs a background sync.
package com.google.firebase.messaging;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.messaging.BackgroundSync;
import core.AppHolder;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    public final Context context;
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    private FirebaseMessaging(Context context) {
        this.context = context;
    }

    public static FirebaseMessaging getInstance(AppHolder app) {
        // Keeps one instance for every app, built with the first app's context; Firebase keeps one
        // per FirebaseApp.
        if (instance == null) instance = new FirebaseMessaging(app.context);
        return instance;
    }

    /** The token of this installation, made on first use. */
    public synchronized String blockingGetToken() {
        SharedPreferences prefs = context.getSharedPreferences("messaging_stand_in", Context.MODE_PRIVATE);
        String token = prefs.getString("token", null);
        if (token == null) {
            token = UUID.randomUUID().toString();
            prefs.edit().putString("token", token).commit();
        }
        return token;
    }

    public static void scheduleSync(BackgroundSync sync, long delayMillis) {
        Executors.newSingleThreadScheduledExecutor().schedule(sync, delayMillis, TimeUnit.MILLISECONDS);
    }
}
