/*
 * Static flags and a timestamp that the classroom monitor and the one-shot request share across
 * the process, plus the arming of today's class-start alarms. lastReleaseAt starts at
 * Long.MIN_VALUE / 2, so the time elapsed since it can be computed without overflow.
 */
package core;

import android.content.Context;

import app.classroom.network.ClassScheduler;
import app.platform.dispatch.OneShotCallback;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Process-wide state shared by the classroom monitor and the one-shot Wi-Fi request. */
public final class NetworkFlags {
    /** Releases the running monitor's request so that a one-shot request can run. */
    public static OneShotCallback pending;
    /** elapsedRealtime of the last release of a network request; far in the past until one. */
    public static long lastReleaseAt = Long.MIN_VALUE / 2;
    /** A one-shot request runs. */
    public static volatile boolean requestActive;

    /**
     * Arms a START alarm lead minutes before each period {ssid, start} of today (start in minutes
     * from midnight) that is still ahead, each in its own slot.
     */
    public static void scheduleAlarms(Context context, String periodsJson, int leadMinutes) throws JSONException {
        JSONArray periods = new JSONArray(periodsJson);
        long now = System.currentTimeMillis();
        for (int i = 0; i < periods.length(); i++) {
            // A missing or non-numeric start throws JSONException partway through, and alarms
            // already armed for earlier entries stay set.
            JSONObject period = periods.getJSONObject(i);
            Calendar at = Calendar.getInstance();
            // The time is built from midnight. Start 480 with lead 10 sets minute 470, which the
            // lenient Calendar rolls over to 07:50 today.
            at.set(Calendar.HOUR_OF_DAY, 0);
            at.set(Calendar.MINUTE, period.getInt("start") - leadMinutes);
            at.set(Calendar.SECOND, 0);
            at.set(Calendar.MILLISECOND, 0);
            // Periods whose alarm time has already passed are skipped; a start earlier than the
            // lead rolls back to the previous day and is skipped too.
            if (at.getTimeInMillis() > now) {
                // Period i uses slot 2 + i, so each entry of the list gets its own alarm.
                ClassScheduler.setBoundaryAlarm(context, period.getString("ssid"), 2 + i, "START", at.getTimeInMillis());
            }
        }
    }
}
