/*
 * Connects the just_audio MainMethodCallHandler to a MethodChannel while the plugin is attached to
 * an engine, and undoes this on detach. On attach it builds the handler with an empty player map,
 * the context and the messenger. It then adds an EngineCleanupCallback of kind 0, so an engine
 * reset also disposes the player. On detach it removes that callback, disposes the player and
 * unhooks the channel handler.
 */
package app.plugin;

import android.content.Context;

import channels.BinaryMessenger;
import channels.MethodChannel;

import com.ryanheise.just_audio.MainMethodCallHandler;

import io.flutter.embedding.engine.FlutterEngine;

import java.util.HashMap;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

public class JustAudioPlugin implements FlutterPlugin {
    public MainMethodCallHandler player;
    public MethodChannel methodChannel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.context;
        BinaryMessenger messenger = binding.messenger;
        // Players, context and messenger are set before the handler is registered, so no call can
        // reach a half-built handler.
        this.player = new MainMethodCallHandler();
        this.player.players = new HashMap<>();
        this.player.context = context;
        this.player.messenger = messenger;

        this.methodChannel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods");
        this.methodChannel.setHandler(this.player);

        FlutterEngine engine = binding.engine;
        // Kind 0 makes an engine reset call player.dispose() as well.
        engine.lifecycleListeners.add(new EngineCleanupCallback(this, 0));
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Matches on owner identity, so only callbacks made by this plugin instance are removed,
        // and other plugins keep theirs.
        binding.engine.lifecycleListeners.removeIf(c -> c instanceof EngineCleanupCallback
                && ((EngineCleanupCallback) c).owner == this);
        this.player.dispose();
        this.player = null;
        this.methodChannel.setHandler(null);
    }
}
