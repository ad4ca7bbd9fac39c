// Stand-in for Firebase's RemoteMessage: the message's bundle and its data map, made once.
package app.messaging;

import android.os.Bundle;

import app.collection.CompactMap;

public class PushMessage {
    public final Bundle bundle;
    public CompactMap data;

    public PushMessage(Bundle bundle) {
        this.bundle = bundle != null ? bundle : new Bundle();
    }
}
