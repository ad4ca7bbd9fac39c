// Stand-in for a lazily built DI set: providers queue until the values set exists.
package app.components;

import app.inject.ValueProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LazySet {
    public Set<Object> values;
    public final List<ValueProvider> pending = new ArrayList<>();
}
