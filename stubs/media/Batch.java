// Stand-in for a media batch value handed around by the player.
package media;

public class Batch {
}
