// Stand-in for appcompat's action menu view: holds its overflow presenter.
package androidx.appcompat.widget;

public class ActionMenuView {
    public widgets.OverflowMenuPresenter presenter;
}
