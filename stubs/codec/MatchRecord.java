// Stand-in for a codec description: its type and the highest level it supports.
package codec;

public class MatchRecord {
    public String type;
    public int maxLevel;

    public boolean matches(media.Filter filter, boolean strict) {
        return strict ? filter.level < maxLevel : filter.level <= maxLevel;
    }
}
