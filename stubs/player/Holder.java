// Stand-in for a player value holder supplied by get().
package player;

public class Holder {
}
