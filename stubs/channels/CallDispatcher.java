// Stand-in for a channel reply callback.
package channels;

public interface CallDispatcher {
    void reply(Object obj);
}
