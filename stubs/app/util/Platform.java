// Stand-in for the platform-version helper: the device's SDK level.
package app.util;

import android.os.Build;

public class Platform {
    public static final int sdkInt = Build.VERSION.SDK_INT;
}
