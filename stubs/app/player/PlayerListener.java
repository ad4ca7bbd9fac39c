// Stand-in for the player's internal component listener: points at its player.
package app.player;

public class PlayerListener {
    public final PlayerImpl player;

    public PlayerListener(PlayerImpl player) {
        this.player = player;
    }
}
