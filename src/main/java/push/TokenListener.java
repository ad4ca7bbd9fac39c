/*
 * Hands a received push token to the token-saving task, which runs at once on the calling thread.
 */
package push;

import android.content.Context;

import app.util.TaskRunner;

/** Receives the push token and saves it. */
public final class TokenListener {
    public final Context context;
    public final int kind;

    public TokenListener(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    public void onValue(Object token) {
        new TaskRunner(16, context, token).run();
    }
}
