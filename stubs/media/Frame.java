// Stand-in for a media frame value handed around by the player.
package media;

public class Frame {
}
