// Stand-in for ExoPlayer's analytics collector: builds event times and records the events sent.
package app.events;

import app.source.PeriodId;

import java.util.ArrayList;
import java.util.List;

public class EventCollector {
    public static class PeriodQueue {
        public Object currentId;
    }

    public final PeriodQueue periodQueue = new PeriodQueue();
    public final List<Object[]> sent = new ArrayList<>();

    public EventTime timeFor(PeriodId periodId) {
        return new EventTime(periodId);
    }

    /**
     * Only records the event; ExoPlayer's collector also delivers it to listeners.
     */
    public void send(EventTime time, int eventId, Object event) {
        sent.add(new Object[] {time, eventId, event});
    }
}
