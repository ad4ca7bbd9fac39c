// Stand-in for a media period id: a period uid plus its ad group (-1 when not an ad).
package app.source;

import java.util.Objects;

public class PeriodId {
    public final Object uid;
    public final int adGroup;

    public PeriodId(Object uid, int adGroup) {
        this.uid = uid;
        this.adGroup = adGroup;
    }

    public boolean isAd() {
        return adGroup != -1;
    }

    @Override
    public boolean equals(Object o) {
        // ExoPlayer also compares ad index and window sequence number.
        return o instanceof PeriodId p && uid.equals(p.uid) && adGroup == p.adGroup;
    }

    @Override
    public int hashCode() {
        return Objects.hash(uid, adGroup);
    }
}
