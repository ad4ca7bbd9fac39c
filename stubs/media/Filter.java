// Stand-in for a format filter: its type, alternate type and level.
package media;

public class Filter {
    public String type, alias;
    public int level;
}
