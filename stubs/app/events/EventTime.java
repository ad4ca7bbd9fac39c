// Stand-in for an analytics event time: holds the period it refers to.
package app.events;

import app.source.PeriodId;

public class EventTime {
    public final PeriodId periodId;

    public EventTime(PeriodId periodId) {
        this.periodId = periodId;
    }
}
