/*
 * Answers the aula-check alarm by starting a background thread for the task; broadcasts with other
 * actions are ignored.
 */
package cr.escuela.asistencia_aula;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.util.TaskRunner;

/** Runs the aula check off the main thread when its alarm fires. */
public class AulaChatCheckReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("cr.escuela.asistencia_aula.AULA_CHECK".equals(intent.getAction())) {
            // goAsync keeps the broadcast open past onReceive; the pending result goes with the
            // task, and the application context is used because it outlives this receiver's
            // context.
            new Thread(new TaskRunner(13, context.getApplicationContext(), goAsync())).start();
        }
    }
}
