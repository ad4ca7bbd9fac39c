/*
 * A foreground service that runs one classroom Wi-Fi monitor at a time. Each start command names
 * an SSID. The service posts its ongoing notification, keeps the current monitor if it already
 * serves that SSID, and otherwise stops it and builds a new one for the stored connection
 * strategy. Monitor state changes go out through MainActivity.broadcastStatus, and a heartbeat
 * task is posted on the main handler 60 s after each new monitor starts. onDestroy removes the
 * heartbeat and stops the monitor.
 */
package cr.escuela.asistencia_aula;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import app.classroom.network.ClassroomNetworkMonitor;
import app.classroom.network.ManualClassroomMonitor;
import app.classroom.network.SuggestionClassroomMonitor;
import app.classroom.network.WifiMonitor;
import app.plugin.TaskRunner;

/**
 * Keeps the phone on the classroom Wi-Fi while a class runs: a foreground service with the monitor
 * of the chosen connection strategy and a heartbeat every 60 s.
 */
public class ClassroomForegroundService extends Service {
    public static String cedula;
    /** Set by pauseHeartbeat: the heartbeat skips its work while paused. */
    public static volatile boolean heartbeatPaused;
    public static boolean staleNetworkWarningShown;

    public WifiMonitor leakMonitor;
    public final Handler handler = new Handler(Looper.getMainLooper());
    private final TaskRunner heartbeat = new TaskRunner(this, 6);

    @Override
    public void onCreate() {
        super.onCreate();
        NotificationManager nm = getSystemService(NotificationManager.class);
        // Both channels exist before startForeground posts to classroom_service; creating a
        // channel that already exists leaves it in place.
        nm.createNotificationChannel(new NotificationChannel("classroom_service", "Conexión al aula",
                NotificationManager.IMPORTANCE_LOW));
        nm.createNotificationChannel(new NotificationChannel("classroom_alert", "Alertas de conexión",
                NotificationManager.IMPORTANCE_HIGH));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restart with a null intent, or a start without an SSID, stops this start and asks not
        // to be recreated.
        String ssid = intent != null ? intent.getStringExtra("ssid") : null;
        if (ssid == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        // An alarm start carries only the SSID: it takes the password given with an earlier start.
        SharedPreferences passwords = getSharedPreferences("classroom_service", MODE_PRIVATE);
        String password = intent.getStringExtra("password");
        // A given password, even an empty one, is saved under its SSID and overwrites the earlier
        // one. When none is given, the saved one is used, or an empty string if nothing was saved.
        if (password != null) passwords.edit().putString("password:" + ssid, password).apply();
        else password = passwords.getString("password:" + ssid, "");

        // Called on every start that has an SSID, before the early returns below, so a start made
        // through startForegroundService always reaches the foreground notification.
        startForeground(2, new Notification.Builder(this, "classroom_service")
                .setSmallIcon(android.R.drawable.stat_notify_sync)
                .setContentTitle("Conectado al aula")
                .setContentText(ssid)
                .setContentIntent(createContentIntent())
                .setOngoing(true)
                .build());

        if (leakMonitor != null) {
            // The same SSID without forceRejoin keeps the running monitor, and the heartbeat stays
            // on its current schedule because this returns before the repost.
            if (ssid.equals(leakMonitor.getSsid()) && !intent.getBooleanExtra("forceRejoin", false)) {
                return START_STICKY;
            }
            // The old monitor is stopped before the new one starts, so two monitors never run
            // together.
            leakMonitor.stop();
        }
        String strategy = getSharedPreferences("connection_strategy_prefs", MODE_PRIVATE)
                .getString("strategy", "specifier");
        WifiMonitor monitor;
        if ("manual".equals(strategy)) monitor = new ManualClassroomMonitor(this, ssid, password);
        else if ("suggestion".equals(strategy)) monitor = new SuggestionClassroomMonitor(this, ssid, password);
        else monitor = new ClassroomNetworkMonitor(this, ssid, password);
        monitor.setListener(state -> MainActivity.broadcastStatus(this, state));
        monitor.start();
        leakMonitor = monitor;
        // Removing first keeps a single pending heartbeat however many start commands arrive.
        handler.removeCallbacks(heartbeat);
        handler.postDelayed(heartbeat, 60_000L);
        return START_STICKY;
    }

    /** Opens the app from a notification. */
    public PendingIntent createContentIntent() {
        // FLAG_ACTIVITY_SINGLE_TOP brings an activity that is already on top forward instead of
        // stacking another one.
        return PendingIntent.getActivity(this, 0,
                new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(heartbeat);
        if (leakMonitor != null) leakMonitor.stop();
        leakMonitor = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
