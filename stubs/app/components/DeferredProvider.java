// Stand-in for a deferred DI provider: a delegate installed later and a callback waiting for it.
package app.components;

import app.events.DeferredCallback;
import app.inject.ValueProvider;

public class DeferredProvider {
    public static final ValueProvider EMPTY = new ValueProvider(null);
    public ValueProvider delegate = EMPTY;
    public DeferredCallback callback;
}
