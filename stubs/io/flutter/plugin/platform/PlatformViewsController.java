// Stand-in for Flutter's platform-views controller: the live views by id and their disposer.
package io.flutter.plugin.platform;

import android.util.SparseArray;

public class PlatformViewsController {
    public final SparseArray<Object> views = new SparseArray<>();
    public final Disposer disposer = new Disposer();

    public final class Disposer {
        public void dispose(int viewId) {
            views.remove(viewId);
        }
    }
}
