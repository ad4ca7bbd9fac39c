/*
 * Forwards incoming push messages to the classroom channel when the app's engine has published
 * one, and saves new push tokens.
 */
package cr.escuela.asistencia_aula;

import android.os.Handler;
import android.os.Looper;

import app.messaging.PushMessage;
import app.util.TaskRunner;

import channels.MethodChannel;

import com.google.firebase.messaging.FirebaseMessagingService;

/** Push messages wake the Dart side through the classroom channel; new tokens are saved. */
public class AulaPushService extends FirebaseMessagingService {
    /** The classroom channel while the app's engine runs. */
    public static MethodChannel activeChannel;

    @Override
    public void onMessageReceived(PushMessage message) {
        MethodChannel channel = activeChannel;
        // With no active channel the message is dropped; otherwise the task is posted to run on
        // the main thread, not the messaging thread.
        if (channel != null) {
            new Handler(Looper.getMainLooper()).post(new TaskRunner(14, channel, message));
        }
    }

    @Override
    public void onNewToken(String token) {
        // Runs synchronously on the thread that delivers the token.
        new TaskRunner(15, this, token).run();
    }
}
