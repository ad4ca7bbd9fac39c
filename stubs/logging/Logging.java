// Stand-in for the transport logger: writes to android.util.Log under a TRuntime. tag.
package logging;

import android.util.Log;

public class Logging {
    public static void error(String tag, String message, Throwable error) {
        Log.e("TRuntime." + tag, message, error);
    }

    public static void debug(String tag, String format, Object arg) {
        // No isLoggable check, unlike the transport logger.
        Log.d("TRuntime." + tag, String.format(format, arg));
    }
}
