// Stand-in for a callback that is handed one value.
package base;

public interface Transformer {
    void invoke(Object obj);
}
