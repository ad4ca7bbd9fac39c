// Stand-in for a DI provider: gives back the value it holds.
package app.inject;

public class ValueProvider {
    public final Object value;

    public ValueProvider(Object value) {
        this.value = value;
    }

    public Object get() {
        return value;
    }
}
