// Stand-in for a deferred-provider callback waiting for its provider.
package app.events;

import app.inject.ValueProvider;

public interface DeferredCallback {
    void handle(ValueProvider provider);
}
