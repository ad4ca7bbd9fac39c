// Stand-in for a built immutable list.
package collect;

public class FutureList extends java.util.ArrayList<Object> {
}
