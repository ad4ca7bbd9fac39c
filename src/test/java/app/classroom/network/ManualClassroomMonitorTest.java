/*
 * Checks the notification action that a ManualClassroomMonitor built from an icon id, a title and
 * a PendingIntent produces, including what happens once its network list is filled.
 */
package app.classroom.network;

import static org.junit.Assert.*;

import android.app.PendingIntent;
import android.content.Intent;
import java.util.*;
import notifications.NotificationAction;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class ManualClassroomMonitorTest {
    @Test
    public void buildAction() {
        PendingIntent pi = PendingIntent.getBroadcast(RuntimeEnvironment.getApplication(), 0, new Intent("x"), PendingIntent.FLAG_IMMUTABLE);
        ManualClassroomMonitor m = new ManualClassroomMonitor(7, "Stop", pi);
        NotificationAction a = m.buildAction();
        // The action keeps the given icon id, title and intent unchanged, has no extras and no
        // remote inputs, and both flags are set.
        assertEquals(7, a.icon.resId);
        assertEquals("Stop", a.title);
        assertSame(pi, a.intent);
        assertTrue(a.extras.isEmpty());
        assertNull(a.remoteInputs);
        assertTrue(a.allowGeneratedReplies && a.showsUserInterface);
        // Icon id 0 gives an action with no icon at all.
        assertNull(new ManualClassroomMonitor(0, "", null).buildAction().icon);
        // An empty network list still builds an action, while a list with one element makes
        // buildAction throw IllegalArgumentException.
        m.network = new ArrayList<>();
        assertNotNull(m.buildAction());
        m.network = new ArrayList<>(List.of(1));
        assertThrows(IllegalArgumentException.class, m::buildAction);
    }
}
