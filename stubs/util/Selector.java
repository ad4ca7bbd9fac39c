// Stand-in for a scorer of candidates.
package util;

public interface Selector {
    int score(Object obj);
}
