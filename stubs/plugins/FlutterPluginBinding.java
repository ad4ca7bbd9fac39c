// Stand-in for Flutter's FlutterPlugin.FlutterPluginBinding: what a plugin is attached with.
package plugins;

import android.content.Context;

import channels.BinaryMessenger;

/**
 * Holds only the context, messenger and engine, unlike Flutter's binding, which also carries
 * texture and platform-view registries and asset lookup.
 */
public class FlutterPluginBinding {
    public final Context context;
    public final BinaryMessenger messenger;
    public final io.flutter.embedding.engine.FlutterEngine engine;

    public FlutterPluginBinding(Context context, BinaryMessenger messenger, io.flutter.embedding.engine.FlutterEngine engine) {
        this.context = context;
        this.messenger = messenger;
        this.engine = engine;
    }
}
