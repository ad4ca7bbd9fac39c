// Stand-in for a list auto-scroll helper: its list, scroller and animation flags.
package scrolling;

import android.widget.AbsListView;
import widgets.PopupListView;

public class FlingRunner {
    public PopupListView listView;
    public AbsListView target;
    public ScrollState scroller = new ScrollState();
    public boolean animating, needsReset, needsCancel;

    public boolean shouldAnimate() {
        return scroller.velocity != 0F;
    }
}
