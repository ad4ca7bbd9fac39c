// Stand-in for a media entry value handed around by the player.
package media;

public class Entry {
}
