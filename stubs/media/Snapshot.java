// Stand-in for a media snapshot value handed around by the player.
package media;

public class Snapshot {
}
