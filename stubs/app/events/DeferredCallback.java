// Stand-in for a deferred-provider callback waiting for its provider.
package app.events;

public interface DeferredCallback {
}
