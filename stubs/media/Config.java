// Stand-in for a media config value handed around by the player.
package media;

public class Config {
}
