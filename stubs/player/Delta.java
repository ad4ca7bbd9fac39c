// Stand-in for a playback count change: frames dropped and played.
package player;

public class Delta {
    public int dropped, played;
}
