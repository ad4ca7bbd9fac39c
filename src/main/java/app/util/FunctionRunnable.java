/*
 * Adapts a no-argument function to Runnable so it can be posted to a Handler; run calls it and
 * ignores its return value.
 */
package app.util;

import kotlin.jvm.functions.Function0;

/** Runs a function, e.g. the timeout of a one-shot Wi-Fi request. */
public final class FunctionRunnable implements Runnable {
    public final Function0<?> f;
    public final int kind;

    public FunctionRunnable(Function0<?> f, int kind) {
        this.f = f;
        this.kind = kind;
    }

    @Override
    public void run() {
        f.invoke();
    }
}
