// Stand-in for a notification action: holds what it was built from.
package notifications;

import android.app.PendingIntent;
import android.os.Bundle;
import androidx.core.graphics.drawable.IconCompat;

public class NotificationAction {
    public final IconCompat icon;
    public final CharSequence title;
    public final PendingIntent intent;
    public final Bundle extras;
    public final ActionInput[] remoteInputs;
    public final boolean allowGeneratedReplies, showsUserInterface;

    public NotificationAction(IconCompat icon, CharSequence title, PendingIntent intent, Bundle extras,
            ActionInput[] remoteInputs, boolean allowGeneratedReplies, boolean showsUserInterface) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
        this.extras = extras;
        this.remoteInputs = remoteInputs;
        this.allowGeneratedReplies = allowGeneratedReplies;
        this.showsUserInterface = showsUserInterface;
    }
}
