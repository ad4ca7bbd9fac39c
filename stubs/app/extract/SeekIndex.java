// Stand-in for an extractor seek map: duration and whether seeking works.
package app.extract;

public interface SeekIndex {
    long getDurationUs();

    boolean isSeekable();
}
