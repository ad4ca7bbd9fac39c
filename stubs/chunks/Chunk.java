// Stand-in for a timed chunk of items.
package chunks;

public class Chunk {
    public long start, duration;
    public collect.Series items;
}
