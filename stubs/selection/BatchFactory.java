// Stand-in for a factory of track selections for a track group.
package selection;

public interface BatchFactory {
    collect.FutureList create(int i, media.Window group, int[] flags);
}
