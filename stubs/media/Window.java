// Stand-in for a track group: the number of tracks it holds.
package media;

public class Window {
    public int length;
}
