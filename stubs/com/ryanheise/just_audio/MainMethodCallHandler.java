// Stand-in for just_audio's main method handler: keeps the players the Dart side creates (by id)
// with its context and messenger.
package com.ryanheise.just_audio;

import android.content.Context;

import java.util.Map;

import app.plugin.EmptyMapCallback;
import channels.BinaryMessenger;
import channels.MethodCall;
import channels.MethodHandler;
import channels.Reply;
import results.MethodResult;

public class MainMethodCallHandler implements MethodHandler {
    public Context context;
    public BinaryMessenger messenger;
    public Map<Object, Object> players;

    @Override
    public void onMethodCall(MethodCall call, Reply reply) {
        MethodResult result = (MethodResult) reply;
        switch (call.method) {
            case "init":
                // Stores the call's arguments, not a player; just_audio builds an AudioPlayer with
                // its own channels here.
                players.put(call.argument("id"), call.arguments);
                result.success(null);
                break;
            case "disposePlayer":
                players.remove(call.argument("id"));
                new EmptyMapCallback(result, 0).run();
                break;
            case "disposeAllPlayers":
                dispose();
                new EmptyMapCallback(result, 1).run();
                break;
            default:
                result.notImplemented();
        }
    }

    /** Disposes every player. */
    public void dispose() {
        players.clear();
    }
}
