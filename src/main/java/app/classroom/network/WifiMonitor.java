package app.classroom.network;

/**
 * A monitor with an id and a label, run only between explicit start and stop calls.
 */
public interface WifiMonitor {
    String id();

    void setListener(c9.g_2 listener);

    String label();

    void start();

    void stop();
}
