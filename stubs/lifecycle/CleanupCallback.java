// Stand-in for Flutter's engine lifecycle listener.
package lifecycle;

public interface CleanupCallback {
    void onDestroy();

    void onReset();
}
