// Stand-in for the bandwidth meter's network-type listener.
package app.bandwidth;

public interface NetworkTypeListener {
    void onNetworkTypeChanged(int type);
}
