// Stand-in for a consumer of values.
package sync;

public interface Sink {
    void accept(Object obj);
}
