// Stand-in for dropped-event metrics: name and counts per log source and reason.
package metrics;

import java.util.Map;

public class DropStats {
    public final String name;
    public final Map<String, Map<DropReason, Long>> drops;

    public DropStats(String name, Map<String, Map<DropReason, Long>> drops) {
        this.name = name;
        this.drops = drops;
    }
}
