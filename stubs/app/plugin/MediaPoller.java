// Stand-in for a playback poller: holds its handler, player and last reported position.
package app.plugin;

import android.os.Handler;

public class MediaPoller {
    public interface Player {
        long getPosition();

        int getState();

        boolean isPlaying();
    }

    public final Handler handler;
    public Player player;
    public long lastPosition;

    public MediaPoller(Handler handler, Player player) {
        this.handler = handler;
        this.player = player;
    }

    public void onPositionChanged() {
        lastPosition = player.getPosition();
    }
}
