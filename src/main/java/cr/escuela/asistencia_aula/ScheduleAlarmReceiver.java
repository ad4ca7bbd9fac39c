/*
 * Reacts to boot and to class-boundary alarms, then arms the next boundaries.
 */
package cr.escuela.asistencia_aula;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.classroom.network.ClassScheduler;

/** Class boundaries: START starts the classroom service, END stops it; boot reconciles. */
public class ScheduleAlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            ClassScheduler.DEFAULT.reconcile(context);
        } else if ("cr.escuela.asistencia_aula.CLASS_BOUNDARY".equals(intent.getAction())) {
            if ("START".equals(intent.getStringExtra("type"))) {
                // The start intent carries only the SSID, so the service falls back to the
                // password it saved earlier.
                context.startForegroundService(new Intent(context, ClassroomForegroundService.class)
                        .putExtra("ssid", intent.getStringExtra("ssid")));
            } else {
                // Any type other than START, including a missing one, stops the service.
                ClassScheduler.stopClassService(context);
            }
        } else {
            // Other actions return without rescheduling.
            return;
        }
        // Reached after boot and after every boundary, so the next alarm is armed each time.
        ClassScheduler.scheduleNextBoundaries(context);
    }
}
