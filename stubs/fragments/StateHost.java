// Stand-in for a fragment state host: holds its visibility.
package fragments;

public class StateHost {
    public boolean visible;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
