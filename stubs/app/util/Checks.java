// Stand-in for an assertions helper.
package app.util;

public class Checks {
    public static void checkState(boolean condition) {
        if (!condition) {
            throw new IllegalStateException();
        }
    }
}
