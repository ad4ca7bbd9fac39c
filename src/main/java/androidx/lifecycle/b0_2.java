package androidx.lifecycle;

import kotlin.jvm.functions.Function0;

/** Runs a function, e.g. the timeout of a one-shot Wi-Fi request. */
public final class b0_2 implements Runnable {
    public final Function0<?> f;
    public final int kind;

    public b0_2(Function0<?> f, int kind) {
        this.f = f;
        this.kind = kind;
    }

    @Override
    public void run() {
        f.invoke();
    }
}
