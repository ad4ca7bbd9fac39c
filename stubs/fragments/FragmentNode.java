// Stand-in for a fragment: moves its pending saved state into place.
package fragments;

public class FragmentNode {
    public Object pendingState, state;

    public void ensureState() {
        state = pendingState;
        pendingState = null;
    }
}
