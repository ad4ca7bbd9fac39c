/*
 * Covers the class window schedule: how scheduleClassWindows validates and stores a week, the
 * classWindowState answer, the single boundary alarm with its START or END type extra, what the
 * alarm and boot receivers start or stop, and scheduleClassAlarms. Days run from 0 for Sunday to
 * 6, and times are minutes from midnight. at() turns a date and a minute into epoch milliseconds
 * in the system zone, the unit the alarms are compared in. The tests read the real clock, so
 * expected times are derived from the current date and minute.
 */
package cr.escuela.asistencia_aula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import app.classroom.network.ClassScheduler;
import app.classroom.network.ClassWindow;
import app.classroom.network.ClassroomNetworkMonitor;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private final DartSide dart = new DartSide();
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
    /**
     * getValue gives Monday 1 through Sunday 7, so % 7 maps Sunday to 0 to match the day keys.
     */
    private final int today = LocalDate.now().getDayOfWeek().getValue() % 7;
    private final int tomorrow = (today + 1) % 7;

    private Object schedule(String ssid, int day, String ranges) {
        // Sends one day as weekJson: schedule("A", 1, "[[480,540]]") sends {"1":[[480,540]]}.
        return dart.call("scheduleClassWindows", "ssid", ssid, "weekJson", "{\"" + day + "\":" + ranges + "}").value;
    }

    private String state(String ssid) {
        return (String) dart.call("classWindowState", "ssid", ssid).value;
    }

    private static long at(LocalDate date, int minutes) {
        return date.atStartOfDay().plusMinutes(minutes).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private ShadowAlarmManager.ScheduledAlarm onlyAlarm() {
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarms.getScheduledAlarms().get(0);
    }

    private static String type(ShadowAlarmManager.ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent().getStringExtra("type");
    }

    @Test
    public void scheduleClassWindowsStoresTheWeekArmsTheNextBoundaryAndKnowsTheWindowState() {
        // A missing weekJson fails with bad_args, and an SSID with nothing stored is "unknown".
        assertEquals("bad_args", dart.call("scheduleClassWindows", "ssid", "Aula-12").error);
        assertEquals("unknown", state("Aula-12"));

        // [0,1440] covers the whole day, so the state is inside, the next boundary is an END at
        // tomorrow's midnight and no service is stopped.
        assertEquals(true, schedule("Aula-12", today, "[[0,1440]]"));
        assertEquals("inside", state("Aula-12"));
        assertTrue(ShadowLog.getLogsForTag("ClassSchedule").stream().anyMatch(
                log -> log.msg.equals("stored week schedule for \"Aula-12\": 00:00-24:00")));
        assertEquals(at(LocalDate.now().plusDays(1), 0), onlyAlarm().triggerAtTime);
        assertEquals("END", type(onlyAlarm()));
        assertNull(shadowApp.getNextStoppedService());

        // Malformed JSON answers false and leaves the stored week in place, so the state is still
        // inside.
        assertEquals(false, schedule("Aula-12", today, "[[0,"));
        assertEquals("inside", state("Aula-12"));

        // Outside now: the service is stopped at once. Windows are half-open: the end is outside.
        assertEquals(true, schedule("Lab-3", today, "[[0," + LocalTime.now().toSecondOfDay() / 60 + "]]"));
        assertEquals("outside", state("Lab-3"));
        assertEquals(ClassroomForegroundService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void rangesAreSortedAndTouchingOnesMerged() {
        schedule("Aula-12", 1, "[[540,600],[480,540],[700,760]]");
        // [480,540] and [540,600] touch and merge into [480,600], and [700,760] stays separate,
        // with the result sorted by start.
        assertEquals(Arrays.asList(new ClassWindow(1, 480, 600), new ClassWindow(1, 700, 760)),
                ClassScheduler.loadWindows(app, "Aula-12"));
    }

    @Test
    public void nextBoundaryWrapsToTheSameWeekdayAndStartWinsOnEqualTimes() {
        // Start and end both fall on today's midnight, which has already passed, so the next
        // boundary is a week later and is typed START.
        schedule("Aula-12", today, "[[0,0]]");
        assertEquals(at(LocalDate.now().plusDays(7), 0), onlyAlarm().triggerAtTime);
        assertEquals("START", type(onlyAlarm()));
    }

    @Test
    public void boundaryAlarmsStartWithTheKeptPasswordAndStopTheService() {
        // A service run with a password and then destroyed leaves that password behind, and the
        // START alarm's service run picks it up as the passphrase.
        Robolectric.buildService(ClassroomForegroundService.class, new Intent()
                .putExtra("ssid", "Aula-12").putExtra("password", "secreto1")).create().startCommand(0, 1).destroy();
        schedule("Aula-12", tomorrow, "[[480,540]]");
        alarms.fireAlarm(onlyAlarm());
        DartSide.idle(0);
        Intent started = shadowApp.getNextStartedService();
        assertEquals("Aula-12", started.getStringExtra("ssid"));
        ClassroomForegroundService service = Robolectric.buildService(ClassroomForegroundService.class, started)
                .create().startCommand(0, 2).get();
        assertEquals("secreto1", ((ClassroomNetworkMonitor) service.leakMonitor).passphrase);
        // Firing does not advance the clock, so the re-armed boundary is still the start at minute
        // 480 tomorrow.
        assertEquals(at(LocalDate.now().plusDays(1), 480), onlyAlarm().triggerAtTime);

        schedule("Aula-12", today, "[[0,1440]]");
        // Firing the END alarm of a window covering all of today stops the service and re-arms
        // another END.
        alarms.fireAlarm(onlyAlarm());
        DartSide.idle(0);
        assertEquals(ClassroomForegroundService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
        assertEquals("END", type(alarms.getScheduledAlarms().get(0)));
    }

    @Test
    public void bootStartsInsideAWindowAndStopsOutside() {
        schedule("Aula-12", today, "[[0,1440]]");
        schedule("Lab-3", tomorrow, "[[480,540]]");
        // Clears the started services and drains the stopped ones, so only what the boot broadcast
        // does is seen.
        shadowApp.clearStartedServices();
        while (shadowApp.getNextStoppedService() != null) { }
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setClass(app, ScheduleAlarmReceiver.class));
        DartSide.idle(0);
        // On boot, Aula-12 is inside its window and gets a START alarm about 1.5 s ahead, checked
        // within 1 s. Lab-3 is outside, so the service is stopped, and three alarms are armed in
        // all.
        long soon = System.currentTimeMillis() + 1_500;
        boolean immediateStart = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            immediateStart |= "Aula-12".equals(intent.getStringExtra("ssid")) && "START".equals(type(alarm))
                    && Math.abs(alarm.triggerAtTime - soon) < 1_000;
        }
        assertTrue(immediateStart);
        assertEquals(3, alarms.getScheduledAlarms().size());
        assertEquals(ClassroomForegroundService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void scheduleClassAlarmsStoresPeriodsAndArmsTheStartsStillAhead() {
        // soon is 30 minutes past the current minute, so with a lead of 10 the only alarm is at
        // soon - 10 today. Lab-3 starts at minute 0, which has passed, so it is not armed.
        int soon = LocalTime.now().toSecondOfDay() / 60 + 30;
        List<Map<String, Object>> periods = Arrays.asList(Map.of("ssid", "Aula-12", "start", soon),
                Map.of("ssid", "Lab-3", "start", 0));
        dart.call("scheduleClassAlarms", "periods", periods, "leadMinutes", 10);
        SharedPreferences prefs = app.getSharedPreferences("schedule_alarms", 0);
        // The periods are stored as JSON in the order given, together with the lead minutes.
        assertEquals("[{\"ssid\":\"Aula-12\",\"start\":" + soon + "},{\"ssid\":\"Lab-3\",\"start\":0}]",
                prefs.getString("periods_json", null));
        assertEquals(10, prefs.getInt("lead_minutes", 0));
        ShadowAlarmManager.ScheduledAlarm alarm = onlyAlarm();
        assertEquals(at(LocalDate.now(), soon - 10), alarm.triggerAtTime);
        assertEquals("Aula-12", shadowOf(alarm.operation).getSavedIntent().getStringExtra("ssid"));
        assertEquals("START", type(alarm));
    }
}
