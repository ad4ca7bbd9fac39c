// Stand-in for Flutter's platform-views controller: the live views by id and their disposer.
package io.flutter.plugin.platform;

import android.util.SparseArray;

public class i_2 {
    public final SparseArray<Object> v = new SparseArray<>();
    public final Disposer F = new Disposer();

    public final class Disposer {
        public void C(int viewId) {
            v.remove(viewId);
        }
    }
}
