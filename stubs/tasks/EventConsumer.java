// Stand-in for Play services' OnSuccessListener.
package tasks;

public interface EventConsumer {
    void onResult(Object result);
}
