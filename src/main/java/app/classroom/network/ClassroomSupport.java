/*
 * Static helpers for the classroom jobs: parsing stored week schedules into minute ranges per
 * weekday, formatting minutes as clock times, and running the periodic aula check.
 * scheduleAulaCheck arms an alarm whose receiver later runs runAulaCheck. runAulaCheck reads the
 * scheduled SSIDs from ClassScheduler and, when one of them is inside its class window, sends the
 * aula_check status to the app. activeDiscovery is a shared slot for the gateway discovery in
 * progress.
 */
package app.classroom.network;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cr.escuela.asistencia_aula.AulaChatCheckReceiver;
import cr.escuela.asistencia_aula.MainActivity;

import kotlin.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Shared statics of the classroom jobs: gateway discovery, week schedules and the aula check. */
public final class ClassroomSupport {
    /** The running gateway discovery, if any. */
    public static ServiceDiscoveryListener activeDiscovery;

    /**
     * Parses a week schedule {"0".."6": [[startMin, endMin], ...]} (0 = Sunday) into ranges by
     * weekday; null when it cannot be parsed.
     */
    public static HashMap<Integer, List<Pair>> parseWeek(String json) {
        try {
            // Any malformed piece makes the whole parse return null rather than a partial map, for
            // example a day value that is not an array or a range with fewer than two numbers.
            // Example: {"1":[[480,540]]} gives {1: [(480, 540)]}.
            JSONObject week = new JSONObject(json);
            HashMap<Integer, List<Pair>> out = new HashMap<>();
            for (Iterator<String> days = week.keys(); days.hasNext(); ) {
                String day = days.next();
                JSONArray ranges = week.getJSONArray(day);
                List<Pair> list = new ArrayList<>();
                for (int i = 0; i < ranges.length(); i++) {
                    JSONArray range = ranges.getJSONArray(i);
                    list.add(new Pair(range.getInt(0), range.getInt(1)));
                }
                // Day keys go through Integer.parseInt, so a key like "mon" throws
                // NumberFormatException and the result is null; nothing limits keys to 0..6.
                out.put(Integer.parseInt(day), list);
            }
            return out;
        } catch (JSONException | NumberFormatException e) {
            return null;
        }
    }

    /** Minutes from midnight as "HH:MM". */
    public static String formatMinutes(int minutes) {
        // Integer division and remainder split the count, so 485 gives "08:05"; Locale.ROOT keeps
        // ASCII digits whatever the device locale is.
        return String.format(Locale.ROOT, "%02d:%02d", minutes / 60, minutes % 60);
    }

    /** Arms the aula check 15 minutes from now. */
    public static void scheduleAulaCheck(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
        // re-arming replaces the pending check instead of adding a second one.
        PendingIntent pi = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AulaChatCheckReceiver.class)
                        .setAction("cr.escuela.asistencia_aula.AULA_CHECK"),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // RTC_WAKEUP with allow-while-idle lets the check fire on wall-clock time even while the
        // device sleeps or dozes.
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 15 * 60_000L, pi);
    }

    /**
     * The aula check: while some scheduled SSID is inside a class window, tells the Dart side to
     * look at the classroom chat. Answers whether any week schedule is stored.
     */
    public static boolean runAulaCheck(Context context) {
        List<String> ssids = ClassScheduler.listScheduledSsids(context);
        for (String ssid : ssids) {
            // The break sends at most one aula_check per run, however many SSIDs are inside a
            // window.
            if (ClassScheduler.currentWindowState(ClassScheduler.DEFAULT, context, ssid) == WindowState.INSIDE) {
                MainActivity.broadcastStatus(context, "aula_check");
                break;
            }
        }
        // The answer depends only on whether any SSID is listed, not on whether a window is open.
        return !ssids.isEmpty();
    }
}
