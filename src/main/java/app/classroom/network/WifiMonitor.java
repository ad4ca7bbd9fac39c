package app.classroom.network;

/**
 * A monitor of one classroom SSID, run only between explicit start and stop calls.
 */
public interface WifiMonitor {
    String getSsid();

    void setListener(listeners.ConnectionListener listener);

    /** The transport of another network with internet ("cellular", "wifi", "other"), or null. */
    String detectLeak();

    void start();

    void stop();
}
