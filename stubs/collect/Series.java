// Stand-in for an immutable item list.
package collect;

public class Series extends java.util.ArrayList<Object> {
}
