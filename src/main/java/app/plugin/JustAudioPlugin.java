package app.plugin;

import android.content.Context;

import androidx.datastore.preferences.protobuf.m0_2;

import channels.BinaryMessenger;
import channels.MethodChannel;

import java.util.HashMap;

import plugins.FlutterPlugin;
import plugins.FlutterPluginBinding;

public class JustAudioPlugin implements FlutterPlugin {
    public m0_2 player;
    public MethodChannel methodChannel;

    @Override
    public final void onAttachedToEngine(FlutterPluginBinding binding) {
        Context context = binding.context;
        BinaryMessenger messenger = binding.messenger;
        // The player's fields are filled before it becomes the channel handler, so no call reaches
        // it half set up.
        this.player = new m0_2();
        this.player.n = new HashMap();
        this.player.l = context;
        this.player.m_3 = messenger;

        // Must match the method channel name used on the Dart side of just_audio.
        this.methodChannel = new MethodChannel(messenger, "com.ryanheise.just_audio.methods");
        this.methodChannel.setHandler(this.player);

        io.flutter.embedding.engine.a_2 engine = binding.engine;
        // Kind 0 makes an engine reset call player.S() as well.
        engine.v.add(new EngineCleanupCallback(this, 0));
    }

    @Override
    public final void onDetachedFromEngine(FlutterPluginBinding binding) {
        binding.engine.v.removeIf(c -> c instanceof EngineCleanupCallback
                && ((EngineCleanupCallback) c).owner == this);
        this.player.S();
        this.player = null;
        this.methodChannel.setHandler(null);
    }
}
