/*
 * Handles engine lifecycle events, choosing the work by kind. With kind 0, owner is a
 * JustAudioPlugin, and a reset disposes its player. With any other kind, owner is a FlutterEngine:
 * a reset forwards onReset to each registered listener, disposes every platform view of both
 * controllers, then clears the restoration data. onDestroy does nothing for any kind.
 */
package app.plugin;

import android.util.SparseArray;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;

import lifecycle.CleanupCallback;

public final class EngineCleanupCallback implements CleanupCallback {
    public final int kind;
    /**
     * onReset casts this to JustAudioPlugin for kind 0 and to FlutterEngine otherwise, so the pair
     * must match or a ClassCastException follows.
     */
    public final Object owner;

    public EngineCleanupCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void ignore() {
    }

    private void discard() {
    }

    @Override
    public final void onDestroy() {
        switch (kind) {
            case 0:
                break;
            default:
                break;
        }
    }

    @Override
    public final void onReset() {
        switch (this.kind) {
            case 0:
                ((JustAudioPlugin) this.owner).player.dispose();
                break;
            default:
                FlutterEngine engine = (FlutterEngine) this.owner;
                // A callback that changes engine.lifecycleListeners during its onReset makes this
                // HashSet iteration throw.
                for (CleanupCallback callback : engine.lifecycleListeners) {
                    callback.onReset();
                }

                // Disposes every remaining platform view of both controllers.
                PlatformViewsController platformViewsController = engine.platformViewsController;
                SparseArray platformViewArray = platformViewsController.views;
                // Always disposes the entry at index 0, so the loop ends only if dispose removes
                // that id from views; otherwise it spins on the same view.
                while (platformViewArray.size() > 0) {
                    int viewId = platformViewArray.keyAt(0);
                    platformViewsController.disposer.dispose(viewId);
                }
                PlatformViewsController2 secondViewsController = engine.platformViewsController2;
                SparseArray secondViewArray = secondViewsController.views;
                while (secondViewArray.size() > 0) {
                    int viewId = secondViewArray.keyAt(0);
                    secondViewsController.disposer.dispose(viewId);
                }
                // Runs only after the listeners and the view disposal, dropping any saved
                // restoration state as the last reset step.
                engine.restoration.data = null;
                break;
        }
    }
}
