// Stand-in for a ramped scroller: ramps up to 0.5 from start, then toward 1 after stop.
package scrolling;

public class ScrollState {
    public long startTime, stopTime = -1L, lastDeltaTime, rampUpDuration = 500L, rampDownDuration = 500L;
    public float stopValue, velocity;

    public float getValueAt(long t) {
        if (t < startTime) return 0F;
        if (stopTime < 0 || t < stopTime) return 0.5F * part(t - startTime, rampUpDuration);
        return 1F - stopValue + stopValue * part(t - stopTime, rampDownDuration);
    }

    private static float part(long elapsed, long duration) {
        return duration <= 0 ? 1F : Math.min(1F, (float) elapsed / duration);
    }
}
