// Stand-in for an obfuscated holder class: kind 2 is the stream handler of an EventSinkForwarder;
// other kinds only hold their payload in m (e.g. a transport encoder's configuration).
package androidx.datastore.preferences.protobuf;

import app.plugin.EventSinkForwarder;
import channels.EventOutput;
import channels.StreamHandler;

public class p_2 implements StreamHandler {
    public final Object m;
    public final int kind;

    public p_2(Object m, int kind) {
        this.m = m;
        this.kind = kind;
    }

    @Override
    public void onListen(Object arguments, EventOutput sink) {
        ((EventSinkForwarder) m).sink = sink;
    }

    @Override
    public void onCancel(Object arguments) {
        ((EventSinkForwarder) m).sink = null;
    }
}
