// Stand-in for a tagged analytics event: holds its time, counters and tag.
package app.platform.dispatch;

import app.events.EventTime;
import app.player.CounterSet;

public class TaggedAction {
    public final EventTime time;
    public final CounterSet counters;
    public final int tag;

    public TaggedAction(EventTime time, CounterSet counters, int tag) {
        this.time = time;
        this.counters = counters;
        this.tag = tag;
    }
}
