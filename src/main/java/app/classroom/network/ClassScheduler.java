package app.classroom.network;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.MacAddress;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.util.Log;

import cr.escuela.asistencia_aula.ClassroomForegroundService;
import cr.escuela.asistencia_aula.ScheduleAlarmReceiver;

import wifi.WifiRequest;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Per-SSID weekly class schedule (stored in {@code class_schedule} under
 * {@code week:<ssid>}), the boundary alarms derived from it, and the Wi-Fi
 * network specifier used to request the classroom network.
 *
 * <p>Weekdays are 0=Sun, 1=Mon .. 6=Sat; window times are minutes from midnight.
 */
public final class ClassScheduler {
    /** Shared instance. */
    public static final ClassScheduler DEFAULT = new ClassScheduler();
    /** Second shared instance. */
    public static final ClassScheduler ALTERNATE = new ClassScheduler();

    /**
     * BSSID of the strongest scan result of this exact SSID that has a BSSID,
     * or null if it is not among the cached scan results or scan results may
     * not be read.
     */
    public static String findBssid(Context context, String ssid) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            ScanResult best = null;
            for (ScanResult r : wm.getScanResults()) {
                if (!Objects.equals(r.SSID, ssid)) continue;
                if (r.BSSID == null || r.BSSID.length() == 0) continue;
                if (best == null || best.level < r.level) best = r;
            }
            if (best != null) return best.BSSID;
        } catch (SecurityException ignored) {
        }
        return null;
    }

    /**
     * Arms an alarm for {@code ssid} that delivers a boundary of the given
     * {@code type} ({@code "START"}/{@code "END"}) to {@link ScheduleAlarmReceiver}
     * at {@code atMillis}. Exact when allowed, inexact otherwise.
     */
    public static void setBoundaryAlarm(Context context, String ssid, int slot, String type, long atMillis) {
        // The request code is built from the SSID's hash with the top two bits masked off, so it
        // is never negative and adding a slot cannot overflow (at most 0x3fffffff + 1 =
        // 1073741824).
        AlarmManager am = (AlarmManager)
                context.getSystemService(Context.ALARM_SERVICE);
        // Per-SSID request code; the slot keeps different alarms of one SSID apart.
        int rc = (ssid.hashCode() & 0x3fffffff) + slot;
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class)
                .setAction("cr.escuela.asistencia_aula.CLASS_BOUNDARY")
                .putExtra("ssid", ssid)
                .putExtra("type", type)
                .putExtra("at", atMillis);
        // FLAG_UPDATE_CURRENT reuses the PendingIntent for the same SSID and slot and replaces its
        // extras, so setting it again re-arms that one alarm with the new type and time instead of
        // adding a second.
        PendingIntent pi = PendingIntent.getBroadcast(context, rc, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // canScheduleExactAlarms exists only from API 31; below that the exact path is always
        // taken.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && !am.canScheduleExactAlarms()) {
            // Without the exact-alarm grant, fall back to an inexact alarm.
            Log.w(TAG, "exact alarms not permitted -> inexact alarm for \""
                    + ssid + "\" " + type);
            // An inexact alarm may fire later than atMillis. Both paths allow firing while idle.
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pi);
        } else {
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, atMillis, pi);
        }
    }

    /** Cancels the boundary alarm of {@code ssid} in {@code slot}, if one is pending. */
    public static void cancelBoundaryAlarm(Context context, String ssid, int slot) {
        // Request code and action must match setBoundaryAlarm's. Extras take no part in
        // PendingIntent matching, so they are left out here.
        int rc = (ssid.hashCode() & 0x3fffffff) + slot;
        Intent intent = new Intent(context, ScheduleAlarmReceiver.class)
                .setAction("cr.escuela.asistencia_aula.CLASS_BOUNDARY");
        // FLAG_NO_CREATE yields null when no such PendingIntent exists, so nothing is created just
        // to be cancelled.
        PendingIntent pi = PendingIntent.getBroadcast(context, rc, intent,
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        if (pi != null) {
            AlarmManager am = (AlarmManager)
                    context.getSystemService(Context.ALARM_SERVICE);
            am.cancel(pi);
            // Cancelling the PendingIntent as well means a later FLAG_NO_CREATE lookup finds
            // nothing.
            pi.cancel();
        }
    }

    /**
     * For every scheduled SSID, replaces its alarm with one for its next
     * boundary (start or end of a class window) after now.
     */
    public static void scheduleNextBoundaries(Context context) {
        // Read once so every SSID is measured against the same instant.
        LocalDateTime now = LocalDateTime.now();
        // Every scheduled SSID gets its own alarm for its own next boundary.
        for (String ssid : listScheduledSsids(context)) {
            // Drop this SSID's previous boundary alarm before arming the next one.
            cancelBoundaryAlarm(context, ssid, 0);
            List<ClassWindow> ws = loadWindows(context, ssid);
            // The old alarm was already cancelled above, so such an SSID is left with no alarm.
            if (ws == null) continue; // nothing stored or not parseable

            Boundary best = null;
            // The eighth day covers today's weekday a week later. With only a Monday 08:00-09:00
            // window and now Monday 10:00, the next START is found at d = 7.
            for (int d = 0; d < 8; d++) {               // today and the next seven days
                LocalDate date = now.toLocalDate().plusDays(d);
                int weekday = date.getDayOfWeek().getValue() % 7; // 1=Mon..7=Sun -> 0=Sun..6=Sat
                for (ClassWindow w : ws) {
                    if (weekday != w.weekday) continue;
                    for (BoundaryType t : BoundaryType.values()) {
                        int min = (t == BoundaryType.START) ? w.startMin : w.endMin;
                        LocalDateTime at = date.atStartOfDay().plusMinutes(min);
                        if (!at.isAfter(now)) continue;     // already in the past
                        // Strict comparison: on equal times the first one found stays, and START
                        // is tried before END.
                        if (best == null || at.isBefore(best.at)) {
                            best = new Boundary(t, at, w);
                        }
                    }
                }
            }

            // This also covers a schedule whose days are all empty.
            if (best == null) {
                Log.i(TAG, "\"" + ssid + "\": no class windows -> no alarm armed");
                continue;
            }

            // The local time is read in the system default zone. A time falling in a
            // daylight-saving gap moves forward by the gap's length.
            long atMillis = best.at.atZone(ZoneId.systemDefault())
                    .toInstant().toEpochMilli();
            // Slot 0 holds the next-boundary alarm. reconcile uses slot 1, so the two never
            // replace each other.
            setBoundaryAlarm(context, ssid, 0, best.type.name(), atMillis);
            ClassWindow bestWindow = best.window;
            // DayOfWeek.of takes 1..7, so weekday 0 (Sunday) is passed as 7.
            Log.i(TAG, "\"" + ssid + "\": next " + best.type + " at " + best.at
                    + " (" + DayOfWeek.of(
                    bestWindow.weekday == 0 ? 7 : bestWindow.weekday)
                    + " " + ClassroomSupport.formatMinutes(bestWindow.startMin)
                    + "-" + ClassroomSupport.formatMinutes(bestWindow.endMin) + ")");
        }
    }

    /**
     * Starts the class now for every SSID that is inside a class window, and
     * makes sure nothing runs for every SSID that is outside one.
     */
    public void reconcile(Context context) {
        for (String ssid : listScheduledSsids(context)) {
            // UNKNOWN, an unreadable schedule, leaves alarms and the service as they are.
            switch (currentWindowState(this, context, ssid)) {
                case INSIDE:
                    Log.i(TAG, "\"" + ssid + "\": inside a class window now -> starting");
                    // Slot 1 leaves the next-boundary alarm in slot 0 in place. The start is
                    // delivered through the same receiver about 1.5 s later.
                    setBoundaryAlarm(context, ssid, 1, "START", System.currentTimeMillis() + 1500);
                    break;
                case OUTSIDE:
                    Log.i(TAG, "\"" + ssid + "\": outside class -> making sure nothing is running");
                    // The pending immediate start is cancelled first so it cannot start the class
                    // again after the stop.
                    cancelBoundaryAlarm(context, ssid, 1);
                    stopClassService(context);
                    break;
                default:
                    break;
            }
        }
    }

    private static final String TAG = "ClassSchedule";

    /** Key prefix of an SSID's weekly schedule in {@code class_schedule}. */
    private static final String WEEK_PREFIX = "week:";

    /** The SSIDs that have a {@code week:<ssid>} entry in {@code class_schedule}. */
    public static ArrayList<String> listScheduledSsids(Context context) {
        Set<String> keys = context.getApplicationContext()
                .getSharedPreferences("class_schedule", Context.MODE_PRIVATE)
                .getAll().keySet();

        ArrayList<String> weekKeys = new ArrayList<>();
        for (String k : keys) {
            // Other keys in the same file are ignored. Order follows the map's key set and is not
            // defined.
            if (k.startsWith(WEEK_PREFIX)) weekKeys.add(k);
        }
        ArrayList<String> out = new ArrayList<>(weekKeys.size());
        for (String k : weekKeys) {
            out.add(k.substring(WEEK_PREFIX.length()));
        }
        return out;
    }

    /**
     * Whether now lies inside one of the SSID's class windows; UNKNOWN when
     * its schedule cannot be loaded.
     */
    public static WindowState currentWindowState(ClassScheduler scheduler,
                                          Context context, String ssid) {
        LocalDateTime now = LocalDateTime.now();
        ArrayList<ClassWindow> ws = loadWindows(context, ssid);
        if (ws == null) return WindowState.UNKNOWN;
        // Same mapping as in scheduleNextBoundaries: Sunday 7 % 7 = 0.
        int weekday = now.getDayOfWeek().getValue() % 7;
        int secOfDay = now.toLocalTime().toSecondOfDay();
        ClassWindow active = null;
        for (ClassWindow w : ws) {
            // Half-open range: the start is included and the end excluded. For 480-540, 28800 <=
            // secOfDay < 32400, so 09:00:00 is already outside.
            if (w.weekday == weekday
                    && secOfDay >= w.startMin * 60
                    && secOfDay < w.endMin * 60) {
                active = w;
                break;
            }
        }
        return active != null ? WindowState.INSIDE : WindowState.OUTSIDE;
    }

    /**
     * The merged class windows of one SSID for all seven weekdays, or null
     * when nothing is stored for it or the stored value yields no schedule.
     */
    public static ArrayList<ClassWindow> loadWindows(Context context, String ssid) {
        SharedPreferences sp = context.getApplicationContext()
                .getSharedPreferences("class_schedule", Context.MODE_PRIVATE);
        String json = sp.getString(WEEK_PREFIX + ssid, null);
        // Nothing stored gives null, which callers treat as UNKNOWN or skip.
        if (json == null) return null;
        HashMap week = ClassroomSupport.parseWeek(json);
        if (week == null) return null;

        ArrayList<ClassWindow> out = new ArrayList<>();
        for (int d = 0; d < 7; d++) {
            // Days are looked up by the Integer keys 0..6, and a day with no entry has no windows.
            // If every day is empty, the result is an empty list, not null.
            List<kotlin.Pair> ranges = (List) week.get(d);
            if (ranges == null) ranges = Collections.emptyList();
            for (kotlin.Pair r : canonical(ranges)) {
                // The first value of each merged range becomes startMin and the second endMin.
                out.add(new ClassWindow(d, ((Number) r.getFirst()).intValue(), ((Number) r.getSecond()).intValue()));
            }
        }
        return out;
    }

    /** Today's class windows of the SSID, or null when nothing usable is stored for it. */
    public static List<ClassWindow> todayClasses(Context context, String ssid) {
        ArrayList<ClassWindow> ws = loadWindows(context, ssid);
        if (ws == null) return null;
        int weekday = LocalDate.now().getDayOfWeek().getValue() % 7;
        ws.removeIf(w -> w.weekday != weekday);
        return ws;
    }

    /** Sorts the (start, end) ranges by start and merges overlapping or touching ones. */
    private static ArrayList<kotlin.Pair> canonical(List<kotlin.Pair> ranges) {
        // The merge loop seeds itself from the first element, so an empty list is handled here.
        if (ranges.isEmpty()) return new ArrayList<>();
        // Sorting a copy leaves the caller's list in its order.
        List<kotlin.Pair> sorted = new ArrayList<>(ranges);
        sorted.sort(new FirstIntComparator());
        ArrayList<kotlin.Pair> out = new ArrayList<>();
        int start = ((Number) sorted.get(0).getFirst()).intValue();
        int end = ((Number) sorted.get(0).getSecond()).intValue();
        for (int i = 1; i < sorted.size(); i++) {
            kotlin.Pair r = sorted.get(i);
            final int rs = ((Number) r.getFirst()).intValue();
            final int re = ((Number) r.getSecond()).intValue();
            // Using <= merges touching ranges too: [480,540], [540,600], [700,760] become
            // [480,600], [700,760].
            if (rs <= end) end = Math.max(end, re);
            else {
                out.add(new kotlin.Pair(Integer.valueOf(start), Integer.valueOf(end)));
                start = rs;
                end = re;
            }
        }
        // The last open range is only added after the loop.
        out.add(new kotlin.Pair(Integer.valueOf(start), Integer.valueOf(end)));
        return out;
    }

    /** Stops the classroom service, then cancels its two notifications. */
    public static void stopClassService(Context context) {
        context.stopService(new Intent(context, ClassroomForegroundService.class));
        NotificationManager nm =
                context.getSystemService(NotificationManager.class);
        nm.cancel(2);
        nm.cancel(3);
    }

    /**
     * Builds the network specifier for the classroom SSID.
     *
     * <p>Below API 33 the request is pinned to the SSID's BSSID when one is
     * known: the currently strongest visible one, else the one last stored
     * under {@code bssid:<ssid>} in {@code wifi_specifier_compat}. From API 33
     * on, and whenever no usable BSSID is known, the request matches by name
     * only. The result tells whether a BSSID was pinned.
     */
    public WifiRequest buildSpecifier(Context context, String ssid, String password) {
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        // With an empty password no passphrase is set.
        if (password.length() > 0) {
            builder.setWpa2Passphrase(password);
        }
        int sdk = Build.VERSION.SDK_INT;
        boolean usedBssid = false;
        if (sdk < Build.VERSION_CODES.TIRAMISU) {
            SharedPreferences sp = context.getApplicationContext()
                    .getSharedPreferences("wifi_specifier_compat", Context.MODE_PRIVATE);
            String key = "bssid:" + ssid;
            String bssid = findBssid(context, ssid);
            if (bssid != null) {
                // The value is written only when it changed, which avoids redundant preference
                // writes.
                if (!Objects.equals(sp.getString(key, null), bssid)) {
                    sp.edit().putString(key, bssid).apply();
                }
            } else {
                // When the SSID is not in the scan results, the last stored BSSID is used.
                bssid = sp.getString(key, null);
            }
            if (bssid == null) {
                Log.i("WifiSpecifierCompat", "sdk=" + sdk + ": BSSID of \"" + ssid
                        + "\" not known yet -> name-only request");
            } else {
                try {
                    // A malformed stored string throws IllegalArgumentException. It is caught
                    // below, the request stays name-only and usedBssid stays false.
                    builder.setBssid(MacAddress.fromString(bssid));
                    usedBssid = true;
                    Log.i("WifiSpecifierCompat", "sdk=" + sdk + ": request pinned to \""
                            + ssid + "\" @ " + bssid);
                } catch (IllegalArgumentException e) {
                    Log.w("WifiSpecifierCompat", "ignoring unusable BSSID '" + bssid + "': "
                            + e.getMessage());
                }
            }
            return new WifiRequest(Objects.requireNonNull(builder.build()), usedBssid);
        }
        Log.i("WifiSpecifierCompat", "sdk=" + sdk + ": name-only request (unchanged path)");
        return new WifiRequest(Objects.requireNonNull(builder.build()), false);
    }

    /**
     * Looks up the SSID's currently strongest BSSID and, when found, stores it
     * under {@code bssid:<ssid>} in {@code wifi_specifier_compat}. Returns it,
     * or null when it is not visible.
     */
    public static String resolveBssid(ClassroomForegroundService service, String ssid) {
        String bssid = findBssid(service, ssid);
        if (bssid == null) return null;
        SharedPreferences sp = service.getApplicationContext()
                .getSharedPreferences("wifi_specifier_compat", Context.MODE_PRIVATE);
        // This is the same store and key that buildSpecifier falls back to, so a BSSID seen here
        // can be pinned later even when it is not visible then.
        if (!Objects.equals(
                sp.getString("bssid:" + ssid, null), bssid)) {
            sp.edit().putString("bssid:" + ssid, bssid).apply();
        }
        return bssid;
    }
}
