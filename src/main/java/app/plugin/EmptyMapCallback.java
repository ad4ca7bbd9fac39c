/*
 * Replies to a MethodResult with a new empty HashMap as a success result when run, so the reply
 * can be posted as a Runnable. Every kind value takes the same path.
 */
package app.plugin;

import java.util.HashMap;

import results.MethodResult;

public final class EmptyMapCallback implements Runnable {
    public final int kind;
    public final MethodResult callback;

    public EmptyMapCallback(MethodResult callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override
    public final void run() {
        // Each branch builds its own map, so no two runs hand the callback the same object.
        switch (kind) {
            case 0:
                HashMap result = new HashMap<>();
                callback.success(result);
                break;
            case 1:
                HashMap result1 = new HashMap<>();
                callback.success(result1);
                break;
            default:
                HashMap result2 = new HashMap<>();
                callback.success(result2);
                break;
        }
    }
}
