// Stand-in for a player event listener.
package media;

public interface Listener {
    void onBatch(Batch batch);

    void onFrame(Frame frame);

    void onSnapshot(Snapshot snapshot);

    void onStamped(cues.Stamped stamped);

    void onEntry(Entry entry);

    void onList(java.util.List list);
}
