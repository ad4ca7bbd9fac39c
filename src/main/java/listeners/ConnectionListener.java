/*
 * Callback through which a monitor reports each state change as a string.
 */
package listeners;

/** Hears a classroom monitor's state changes ("joined", "lost"). */
public interface ConnectionListener {
    void onStateChanged(String state);
}
