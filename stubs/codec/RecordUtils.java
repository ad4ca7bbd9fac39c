// Stand-in for codec helpers: the alternate type of a filter.
package codec;

public class RecordUtils {
    public static String alternateType(media.Filter filter) {
        return filter.alias;
    }
}
