// Stand-in for a problem reporter: logs the message.
package lifecycle;

import android.util.Log;

public class Logger {
    public static void report(String message) {
        Log.e("Logger", message);
    }
}
