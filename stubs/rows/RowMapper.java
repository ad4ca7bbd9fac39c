// Stand-in for a cursor row mapper; kind 4 sums dropped events per log source and reason.
package rows;

import android.database.Cursor;
import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;
import jobs.Job;
import metrics.DropReason;
import metrics.DropStats;
import store.EventStore;

public class RowMapper implements Function<Cursor, Object> {
    private final Map<String, Map<DropReason, Long>> map;
    private final Job job;
    public RowMapper(EventStore store, Map<String, Map<DropReason, Long>> map, Job job, int kind) {
        this.map = map;
        this.job = job;
    }

    @Override
    public Object apply(Cursor c) {
        while (c.moveToNext())
            map.computeIfAbsent(c.getString(0), k -> new EnumMap<>(DropReason.class))
                    .merge(DropReason.values()[c.getInt(1)], c.getLong(2), Long::sum);
        return new DropStats(job.name, map);
    }
}
