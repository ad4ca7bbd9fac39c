// Stand-in for NotificationCompat: its Builder collects values and builds a real Notification.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;

public class NotificationCompat {
    public static class Builder {
        private final Context context;
        private final String channelId;
        public final Notification notification = new Notification();
        public CharSequence contentTitle, contentText;
        public PendingIntent contentIntent, fullScreenIntent;
        public int priority;
        public String category;

        public Builder(Context context, String channelId) {
            this.context = context;
            this.channelId = channelId;
        }

        public static CharSequence limitCharSequenceLength(CharSequence s) {
            return s != null && s.length() > 5120 ? s.subSequence(0, 5120) : s;
        }

        public void setFlag(int flag, boolean on) {
            notification.flags = on ? notification.flags | flag : notification.flags & ~flag;
        }

        /**
         * Copies only the icon, title, text, intents, priority, category and flags;
         * NotificationCompat's build also applies actions, extras, style and sound.
         */
        public Notification build() {
            Notification n = new Notification.Builder(context, channelId)
                    .setSmallIcon(notification.icon).setContentTitle(contentTitle).setContentText(contentText)
                    .setContentIntent(contentIntent).setFullScreenIntent(fullScreenIntent, false)
                    .setPriority(priority).setCategory(category).build();
            n.flags |= notification.flags;
            return n;
        }
    }
}
