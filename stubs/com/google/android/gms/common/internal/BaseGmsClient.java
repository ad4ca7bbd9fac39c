// Stand-in for the GMS base client: disconnects and keeps the reason.
package com.google.android.gms.common.internal;

public class BaseGmsClient {
    public boolean connected = true;
    public String disconnectReason;

    public void disconnect(String reason) {
        disconnectReason = reason;
        connected = false;
    }
}
