// Stand-in for a unit of work that returns its result.
package codec;

public interface ResultRecord {
    Object execute();
}
