// Stand-in for FirebaseApp: the default app, bound to the running application.
package core;

import android.app.ActivityThread;
import android.content.Context;

public final class AppHolder {
    private static AppHolder instance;
    public final Context context;

    private AppHolder(Context context) {
        this.context = context;
    }

    public static synchronized AppHolder instance() {
        if (instance == null) {
            // FirebaseApp.getInstance never creates the app; this stub does.
            Context app = ActivityThread.currentApplication();
            if (app == null) throw new IllegalStateException("Default app is not initialized");
            instance = new AppHolder(app);
        }
        return instance;
    }
}
