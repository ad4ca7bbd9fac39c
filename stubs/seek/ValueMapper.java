// Stand-in for a supplier of a value.
package seek;

public interface ValueMapper {
    Object get();
}
