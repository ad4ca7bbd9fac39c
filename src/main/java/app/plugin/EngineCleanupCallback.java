package app.plugin;

import android.util.SparseArray;

import io.flutter.plugin.platform.h_2;
import io.flutter.plugin.platform.i_2;

import java.util.HashSet;

import lifecycle.CleanupCallback;

public final class EngineCleanupCallback implements CleanupCallback {
    public final int kind;
    public final Object owner;

    public EngineCleanupCallback(Object owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    private void ignore() {
    }

    private void discard() {
    }

    /**
     * Does nothing for any kind.
     */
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
                ((JustAudioPlugin) this.owner).player.S();
                break;
            default:
                // Non-zero kinds own an engine. Every registered callback is reset first,
                // including the kind 0 callbacks that plugins add.
                io.flutter.embedding.engine.a_2 engine = (io.flutter.embedding.engine.a_2) this.owner;
                // A callback that changes engine.v during its onReset makes this HashSet iteration
                // throw.
                for (CleanupCallback callback : (HashSet<CleanupCallback>) engine.v) {
                    callback.onReset();
                }

                // Disposes every remaining platform view of both controllers.
                i_2 platformViewsController = engine.s;
                SparseArray platformViewArray = platformViewsController.v;
                // Always takes the first key, so each call must remove that view from the array,
                // or the loop never ends.
                while (platformViewArray.size() > 0) {
                    int viewId = platformViewArray.keyAt(0);
                    platformViewsController.F.C(viewId);
                }
                h_2 secondViewsController = engine.t;
                SparseArray secondViewArray = secondViewsController.r;
                while (secondViewArray.size() > 0) {
                    int viewId = secondViewArray.keyAt(0);
                    secondViewsController.y.r(viewId);
                }
                engine.k.f = null;
                break;
        }
    }
}
