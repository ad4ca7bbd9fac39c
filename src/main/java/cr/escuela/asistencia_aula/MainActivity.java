/*
 * The Flutter activity that connects the Dart side to the native classroom code.
 * configureFlutterEngine registers the classroom method handler, the status event forwarder and a
 * receiver for STATUS_ACTION broadcasts, and publishes the channel for push messages. Native parts
 * report their states through broadcastStatus, and that receiver takes those broadcasts in.
 * latestRequestId and networkCallback are per-activity state that the one-shot Wi-Fi request reads
 * and writes.
 */
package cr.escuela.asistencia_aula;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import app.platform.dispatch.TaskDispatcher;
import app.plugin.EventSinkForwarder;
import app.plugin.JustAudioPlugin;
import app.util.ConnectivityReceiver;

import channels.MethodChannel;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;

/** The Flutter activity: the classroom method channel, the status event channel and the plugins. */
public class MainActivity extends FlutterActivity {
    public static final String CLASSROOM_CHANNEL = "cr.escuela.asistencia_aula/classroom";
    public static final String STATUS_CHANNEL = "cr.escuela.asistencia_aula/status";
    public static final String STATUS_ACTION = "cr.escuela.asistencia_aula.STATUS";

    /** Id of the latest one-shot Wi-Fi request. */
    public int latestRequestId;
    /** Callback of the one-shot Wi-Fi request that holds the network. */
    public ConnectivityManager.NetworkCallback networkCallback;
    public EventSinkForwarder statusSink;
    private ConnectivityReceiver statusReceiver;

    @Override
    public void configureFlutterEngine(FlutterEngine engine) {
        MethodChannel channel = new MethodChannel(engine.messenger, CLASSROOM_CHANNEL);
        channel.setHandler(new TaskDispatcher(this, 0));
        statusSink = new EventSinkForwarder(engine.messenger, STATUS_CHANNEL);
        statusReceiver = new ConnectivityReceiver(this, 3);
        // The receiver is not exported, so only broadcasts from this app reach it.
        registerReceiver(statusReceiver, new IntentFilter(STATUS_ACTION), Context.RECEIVER_NOT_EXPORTED);
        // From here on, AulaPushService forwards push messages to this channel.
        AulaPushService.activeChannel = channel;
        engine.add(new JustAudioPlugin());
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in configureFlutterEngine.
        unregisterReceiver(statusReceiver);
        super.onDestroy();
    }

    /** Sends a status to the app's status receiver, which hands it to the status channel. */
    public static void broadcastStatus(Context context, String status) {
        // setPackage keeps the broadcast inside this app, matching the non-exported receiver.
        context.sendBroadcast(new Intent(STATUS_ACTION).putExtra("status", status)
                .setPackage(context.getPackageName()));
    }

    /** Asks for the exact-alarm grant where the system wants one, so class alarms are on time. */
    public void prepareScheduling() {
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // The grant exists only from API 31 (Android 12); on older versions, or once the grant is
        // given, nothing happens. The settings screen is only opened, and its result is not
        // awaited.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms()) {
            startActivity(new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM,
                    Uri.parse("package:" + getPackageName())));
        }
    }
}
