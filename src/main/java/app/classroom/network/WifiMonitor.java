package app.classroom.network;

/**
 * A monitor with an id and a label, run only between explicit start and stop calls.
 */
public interface WifiMonitor {
    String getState();

    void setListener(listeners.ConnectionListener listener);

    String getSsid();

    void start();

    void stop();
}
