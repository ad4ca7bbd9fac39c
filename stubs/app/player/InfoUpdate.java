// Stand-in for a playback-info update: holds the new state and its acknowledgement and discontinuity data.
package app.player;

public class InfoUpdate {
    public final PlaybackState state;
    public final int acks;
    public final boolean discontinuity;
    public final int reason;

    public InfoUpdate(PlaybackState state, int acks, boolean discontinuity, int reason) {
        this.state = state;
        this.acks = acks;
        this.discontinuity = discontinuity;
        this.reason = reason;
    }
}
