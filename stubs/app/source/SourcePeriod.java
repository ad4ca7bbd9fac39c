// Stand-in for a progressive media period: holds its seek index, duration and prepare state.
package app.source;

import app.extract.SeekIndex;

public class SourcePeriod {
    public interface Listener {
        void onSourceInfoRefreshed(long durationUs, boolean seekable, boolean live);
    }

    public final Listener listener;
    public Object headers;
    public SeekIndex seekIndex;
    public long durationUs;
    public boolean hasKnownLength;
    public boolean isLive;
    public int dataType;
    public boolean prepared;

    public SourcePeriod(Listener listener) {
        this.listener = listener;
    }

    public void maybeFinishPrepare() {
        if (!prepared && seekIndex != null) {
            prepared = true;
        }
    }
}
