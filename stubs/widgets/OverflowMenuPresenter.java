// Stand-in for an overflow menu presenter: dismiss hides the menu.
package widgets;

public class OverflowMenuPresenter {
    public boolean showing;

    public void dismiss() {
        showing = false;
    }
}
