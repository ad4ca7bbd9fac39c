// Stand-in for appcompat's toolbar: holds its action menu view.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView menuView;
}
