// Stand-in for an index-bounds helper: throws with a message built from its arguments.
package app.util;

public class Bounds {
    public static void fail(int index, int size, String separator, String prefix) {
        throw new IndexOutOfBoundsException(prefix + index + separator + size);
    }
}
