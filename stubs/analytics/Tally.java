// Stand-in for the analytics tally: running totals, config and last response type.
package analytics;

public class Tally {
    public int droppedTotal, playedTotal, lastType;
    public media.Config config;
}
