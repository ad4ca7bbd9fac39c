// Stand-in for a dispatch host: owns the handler its requests are posted to.
package app.platform.dispatch;

import android.os.Handler;

public class DispatchHost {
    public final Handler queue;

    public DispatchHost(Handler queue) {
        this.queue = queue;
    }
}
