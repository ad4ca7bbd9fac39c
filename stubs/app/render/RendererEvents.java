// Stand-in for a renderer's event dispatcher: the handler events go to and the listener behind it.
package app.render;

import android.os.Handler;

import app.player.PlayerListener;

public class RendererEvents {
    public final Handler handler;
    public final PlayerListener listener;

    public RendererEvents(Handler handler, PlayerListener listener) {
        this.handler = handler;
        this.listener = listener;
    }
}
