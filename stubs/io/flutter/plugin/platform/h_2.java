// Stand-in for Flutter's second platform-views controller: the live views by id and their disposer.
package io.flutter.plugin.platform;

import android.util.SparseArray;

public class h_2 {
    public final SparseArray<Object> r = new SparseArray<>();
    public final Disposer y = new Disposer();

    public final class Disposer {
        public void r(int viewId) {
            r.remove(viewId);
        }
    }
}
