// Stand-in for a failure helper: throws the named exception.
package app.errors;

public class Failures {
    public static void illegalState(String message) {
        throw new IllegalStateException(message);
    }
}
