/*
 * Ends a service discovery that has reported nothing within delayMillis. It blocks the calling
 * thread for the delay, then competes with the listeners on the shared discovered flag, where only
 * whoever flips it from false to true reports. If the timeout wins, it stops the active discovery
 * and reports a null host with port 0.
 */
package app.classroom.network;

import android.net.nsd.NsdManager;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import java.util.concurrent.atomic.AtomicBoolean;

public final class DiscoveryTimeout implements Function0 {
    public final long delayMillis;
    public final AtomicBoolean discovered;
    public final NsdManager nsdManager;
    public final NetworkResultCallback callback;
    public DiscoveryTimeout(final long delayMillis, final AtomicBoolean discovered, final NsdManager nsdManager,final NetworkResultCallback callback) {
        super();
        this.delayMillis = delayMillis;
        this.discovered = discovered;
        this.nsdManager = nsdManager;
        this.callback = callback;
    }

    @Override
    public final Object invoke() {
        try {
            // Sleeping blocks whichever thread calls invoke for the full delay.
            Thread.sleep(delayMillis);
        } catch (final InterruptedException e) {
            throw sneakyThrow(e);
        }
        // If a resolve or start failure already set the flag, the timeout does nothing.
        if (discovered.compareAndSet(false, true)) {
            ServiceDiscoveryListener listener = ClassroomSupport.activeDiscovery;
            if (listener != null) {
                try {
                    // Any exception from stopping is ignored, so the no-result callback still
                    // fires.
                    nsdManager.stopServiceDiscovery(listener);
                } catch (final Exception ignored) {
                }
            }
            ClassroomSupport.activeDiscovery = null;
            callback.invoke(null, 0);
        }
        return Unit.INSTANCE;
    }

    // Rethrows a checked exception unchanged, since invoke() declares none.
    @SuppressWarnings("unchecked")
    private static <E extends Throwable> RuntimeException sneakyThrow(final Throwable throwable) throws E {
        throw (E) throwable;
    }
}
