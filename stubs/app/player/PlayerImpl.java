// Stand-in for ExoPlayer's player implementation: holds playback state and records each state update.
package app.player;

import app.events.EventCollector;
import app.media.PeriodInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlayerImpl {
    public static class ListenerSet {
        public final List<Map.Entry<Integer, Object>> queued = new ArrayList<>();

        public void queueEvent(int eventId, Object event) {
            queued.add(Map.entry(eventId, event));
        }
    }

    public int pendingAcks;
    public int discontinuityReason;
    public boolean hasPendingDiscontinuity;
    public PlaybackState state;
    public int maskingWindowIndex;
    public long maskingPositionMs;
    public final List<SourceHolder> sourceHolders = new ArrayList<>();
    public final PeriodInfo period = new PeriodInfo();
    public final EventCollector collector = new EventCollector();
    public final ListenerSet listeners = new ListenerSet();
    public final List<Object[]> updates = new ArrayList<>();

    /**
     * Only stores the state and records the arguments; ExoPlayerImpl's update also compares old
     * and new info and queues listener events.
     */
    public void updateState(PlaybackState newState, int changeReason, boolean positionDiscontinuity,
            int discontinuityReason, long discontinuityPositionUs, int seekWindow, boolean repeat) {
        state = newState;
        updates.add(new Object[] {newState, changeReason, positionDiscontinuity, discontinuityReason,
                discontinuityPositionUs, seekWindow, repeat});
    }
}
