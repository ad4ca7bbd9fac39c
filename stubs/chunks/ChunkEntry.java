// Stand-in for an encoded chunk: start time and encoded bytes.
package chunks;

public class ChunkEntry {
    public final long start;
    public final byte[] data;

    public ChunkEntry(long start, byte[] data) {
        this.start = start;
        this.data = data;
    }
}
