// Stand-in for an immutable-list builder: adds items, builds a list of them.
package collect;

public class ListBuilder {
    private final FutureList items = new FutureList();

    public ListBuilder add(Object item) {
        items.add(item);
        return this;
    }

    public FutureList build() {
        FutureList list = new FutureList();
        list.addAll(items);
        return list;
    }
}
