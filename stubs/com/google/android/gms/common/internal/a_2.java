// Stand-in for the GMS base client: disconnects and keeps the reason.
package com.google.android.gms.common.internal;

public class a_2 {
    public boolean connected = true;
    public String disconnectReason;

    public void b(String reason) {
        disconnectReason = reason;
        connected = false;
    }
}
