// Stand-in for a pending chunk output: stored entries, cutoff and emitted entries.
package chunks;

import java.util.ArrayList;
import java.util.List;

public class Pending {
    public Codec codec;
    public long cutoff;
    public final List<ChunkEntry> entries = new ArrayList<>(), emitted = new ArrayList<>();

    public void emit(ChunkEntry entry) {
        emitted.add(entry);
    }
}
