/*
 * Covers the push path and the timed aula check. registerPush and AulaPushService are checked for
 * token saving and for waking the Dart side on a message. scheduleAulaCheck and cancelAulaCheck
 * arm and remove an alarm whose intent has the AULA_CHECK action, and aulaCheck() finds that alarm
 * in the shadow AlarmManager. check() delivers the action to a fresh AulaChatCheckReceiver and
 * waits for its asynchronous work, after which tests look at events and at whether the alarm was
 * re-armed.
 */
package cr.escuela.asistencia_aula;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.messaging.PushMessage;
import channels.MethodCall;
import core.AppHolder;

@RunWith(RobolectricTestRunner.class)
public class PushAndAulaCheckTest {
    private static final String AULA_CHECK = "cr.escuela.asistencia_aula.AULA_CHECK";
    private final DartSide dart = new DartSide();
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences push = app.getSharedPreferences("push", 0);
    private final ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

    @Test
    public void registerPushAnswersAtOnceAndSavesTheToken() throws InterruptedException {
        // registerPush answers null at once, and the token is saved later off the main thread, so
        // the loop polls up to 200 times at 10 ms.
        assertNull(dart.call("registerPush").value);
        for (int i = 0; i < 200 && push.getString("token", null) == null; i++) Thread.sleep(10);
        assertEquals(FirebaseMessaging.getInstance(AppHolder.instance()).blockingGetToken(), push.getString("token", null));
    }

    @Test
    public void pushWakesTheDartSideWithItsTAndNewTokensAreSaved() {
        List<MethodCall> calls = new ArrayList<>();
        // Replaces the Dart handler for the classroom channel with one that records each call,
        // capturing what a push sends to Dart.
        dart.activity.engine.messenger.dart.put(MainActivity.CLASSROOM_CHANNEL, (call, reply) -> calls.add(call));
        AulaPushService service = Robolectric.buildService(AulaPushService.class).create().get();
        Bundle bundle = new Bundle();
        bundle.putString("t", "1718000000");
        bundle.putString("aula", "12");
        bundle.putString("google.message_id", "m1");
        bundle.putString("from", "server");
        bundle.putInt("n", 3);
        PushMessage message = new PushMessage(bundle);
        service.onMessageReceived(message);
        DartSide.idle(0);
        Object data = message.data;
        // Only t and aula reach data; the message id, the from key and the int n are left out.
        assertEquals(Map.of("t", "1718000000", "aula", "12"), data);
        service.onMessageReceived(message);
        DartSide.idle(0);
        // data is built on the first read and then kept, so the second message hands back the same
        // map.
        assertSame(data, message.data);
        assertEquals(2, calls.size());
        assertEquals("pushWake", calls.get(0).method);
        // Each message produces one pushWake call whose argument is the t value alone.
        assertEquals("1718000000", calls.get(0).arguments);

        Robolectric.buildService(AulaPushService.class, new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN)
                .putExtra("token", "nuevo")).create().startCommand(0, 1);
        assertEquals("nuevo", push.getString("token", null));
    }

    private ShadowAlarmManager.ScheduledAlarm aulaCheck() {
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            // Matches on the action of the intent saved in each alarm's PendingIntent and returns
            // null when no alarm has it.
            if (AULA_CHECK.equals(shadowOf(a.operation).getSavedIntent().getAction())) return a;
        }
        return null;
    }

    @Test
    public void scheduleAndCancelAulaCheck() {
        long before = System.currentTimeMillis();
        dart.call("scheduleAulaCheck");
        // The alarm is set 15 minutes ahead, so subtracting that must give an arming time between
        // the readings taken before and after the call.
        long armedAt = aulaCheck().triggerAtTime - 15 * 60_000;
        assertTrue(armedAt >= before && armedAt <= System.currentTimeMillis());
        dart.call("cancelAulaCheck");
        assertNull(aulaCheck());
    }

    /** Delivers AULA_CHECK to a receiver and waits until it finishes its pending result. */
    private void check() throws Exception {
        AulaChatCheckReceiver receiver = new AulaChatCheckReceiver();
        app.registerReceiver(receiver, new IntentFilter(AULA_CHECK), 4);
        app.sendBroadcast(new Intent(AULA_CHECK).setPackage(app.getPackageName()));
        DartSide.idle(0);
        assertTrue(shadowOf(receiver).wentAsync());
        // The receiver must have gone async, and its pending result must be finished within 5 s or
        // get throws TimeoutException.
        assertNotNull(shadowOf(shadowOf(receiver).getOriginalPendingResult()).getFuture().get(5, TimeUnit.SECONDS));
        DartSide.idle(0);
        app.unregisterReceiver(receiver);
    }

    @Test
    public void aulaCheckTellsTheDartSideInsideAClassAndReArmsWhileASchedulesIsStored() throws Exception {
        // With no schedule stored, the check neither reports to Dart nor re-arms.
        check();
        assertNull(aulaCheck());
        assertTrue(dart.events.isEmpty());

        int today = LocalDate.now().getDayOfWeek().getValue() % 7;
        // A window covering all of today means the check reports "aula_check" and arms the next
        // check.
        dart.call("scheduleClassWindows", "ssid", "Aula-12", "weekJson", "{\"" + today + "\":[[0,1440]]}");
        check();
        assertEquals("aula_check", dart.events.get(0));
        assertNotNull(aulaCheck());

        dart.call("cancelAulaCheck");
        // The stored entry is only an int under a week key, yet the check still re-arms.
        app.getSharedPreferences("class_schedule", 0).edit().clear().putInt("week:Lab-3", 1).commit();
        check();
        assertNotNull(aulaCheck());
    }
}
