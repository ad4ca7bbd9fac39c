// Stand-in for the Flutter engine: its messenger, plugin registry, platform-view controllers and
// lifecycle listeners. The Dart side is played by whoever uses the messenger.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import app.plugin.EngineCleanupCallback;
import channels.BinaryMessenger;
import io.flutter.plugin.platform.PlatformViewsController;
import io.flutter.plugin.platform.PlatformViewsController2;
import lifecycle.CleanupCallback;
import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

public class FlutterEngine {
    public final HashSet<CleanupCallback> lifecycleListeners = new HashSet<>();
    public final PlatformViewsController platformViewsController = new PlatformViewsController();
    public final PlatformViewsController2 platformViewsController2 = new PlatformViewsController2();
    public final Restoration restoration = new Restoration();
    public final BinaryMessenger messenger = new BinaryMessenger();
    public final List<FlutterPlugin> plugins = new ArrayList<>();
    public final FlutterPluginBinding binding;
    private final CleanupCallback engineListener = new EngineCleanupCallback(this, 1);

    public FlutterEngine(Context context) {
        binding = new FlutterPluginBinding(context, messenger, this);
    }

    public void add(FlutterPlugin plugin) {
        // Adds and attaches a plugin again if its class is present; Flutter skips one already
        // registered.
        plugins.add(plugin);
        plugin.onAttachedToEngine(binding);
    }

    /** A hot restart of the Dart side. */
    public void restart() {
        engineListener.onReset();
    }

    public void destroy() {
        // Flutter tells lifecycle listeners before detaching plugins; here plugins are detached
        // first.
        for (FlutterPlugin plugin : plugins) plugin.onDetachedFromEngine(binding);
        plugins.clear();
        for (CleanupCallback callback : lifecycleListeners) callback.onDestroy();
    }

    /** Restoration data kept for the Dart side. */
    public static final class Restoration {
        public Object data;
    }
}
