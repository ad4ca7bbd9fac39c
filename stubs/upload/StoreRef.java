// Stand-in for an uploader's reference to its event store.
package upload;

public class StoreRef {
    public store.EventStore store;
}
