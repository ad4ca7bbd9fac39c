// Stand-in for an event envelope: holds its owner.
package player;

public class Envelope {
    public analytics.Owner owner;
}
