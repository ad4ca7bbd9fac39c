/*
 * Writes the latest push token to the private "push" preferences, replacing any earlier one; apply
 * writes asynchronously.
 */
package app.push;

import android.content.Context;

/** Keeps the push token for the Dart side. */
public final class PushStore {
    public static void save(Context context, String token) {
        context.getSharedPreferences("push", Context.MODE_PRIVATE).edit().putString("token", token).apply();
    }
}
