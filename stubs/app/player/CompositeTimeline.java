// Stand-in for a playlist timeline made of child timelines; its periods are the children's in order.
package app.player;

import app.media.MediaTimeline;
import app.media.PeriodInfo;

import java.util.stream.Stream;

public class CompositeTimeline extends MediaTimeline {
    public final MediaTimeline[] timelines;

    public CompositeTimeline(MediaTimeline... timelines) {
        super(Stream.of(timelines).flatMap(t -> Stream.of(t.periods)).toArray(PeriodInfo[]::new));
        this.timelines = timelines;
    }
}
