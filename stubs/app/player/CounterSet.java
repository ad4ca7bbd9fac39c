// Stand-in for decoder counters: an object the renderer events lock and pass on.
package app.player;

public class CounterSet {
}
