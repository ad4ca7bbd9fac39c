// Stand-in for NotificationManagerCompat: tells whether the app's notifications are enabled.
package notifications;

import android.app.NotificationManager;
import android.content.Context;

public class NetworkVisibility {
    private final Context context;

    public NetworkVisibility(Context context) {
        this.context = context;
    }

    public boolean areEnabled() {
        return context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }
}
