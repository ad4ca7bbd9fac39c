// Stand-in for a media timeline: a list of periods that can be looked up by uid.
package app.media;

public class MediaTimeline {
    public final PeriodInfo[] periods;

    public MediaTimeline(PeriodInfo... periods) {
        this.periods = periods;
    }

    public boolean isEmpty() {
        return periods.length == 0;
    }

    public PeriodInfo fillPeriod(Object uid, PeriodInfo out) {
        for (PeriodInfo p : periods) {
            if (p.uid.equals(uid)) {
                out.uid = p.uid;
                out.offsetUs = p.offsetUs;
                return out;
            }
        }
        throw new IllegalArgumentException("No period " + uid);
    }
}
