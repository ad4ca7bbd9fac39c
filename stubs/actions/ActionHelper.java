// Stand-in for an action builder's check: fails on an unsupported remote input.
package actions;

public class ActionHelper {
    public static void fail() {
        throw new IllegalArgumentException("Remote input is not supported on this action");
    }
}
