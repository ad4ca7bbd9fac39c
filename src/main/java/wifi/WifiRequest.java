/*
 * Immutable pair of a WifiNetworkSpecifier and a boolean flag, both fixed in the constructor.
 */
package wifi;

import android.net.wifi.WifiNetworkSpecifier;

/** A network specifier for the classroom SSID and whether it was pinned to a BSSID. */
public final class WifiRequest {
    public final WifiNetworkSpecifier specifier;
    public final boolean hidden;

    public WifiRequest(WifiNetworkSpecifier specifier, boolean hidden) {
        this.specifier = specifier;
        this.hidden = hidden;
    }
}
