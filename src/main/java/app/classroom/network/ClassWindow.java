/*
 * Immutable value for one weekly class window, compared by weekday, start minute and end minute
 * together. loadWindows builds these from merged ranges, and the scheduler matches the weekday
 * against today's index to find boundaries and the current window.
 */
package app.classroom.network;

/** One class window: weekday 0=Sun..6=Sat, {@code start/endMin} minutes from midnight. */
public final class ClassWindow {
    public final int weekday, startMin, endMin;

    public ClassWindow(int weekday, int startMin, int endMin) {
        this.weekday = weekday;
        this.startMin = startMin;
        this.endMin = endMin;
    }

    @Override public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassWindow)) return false;
        ClassWindow x = (ClassWindow) o;
        return this.weekday == x.weekday
                && this.startMin == x.startMin
                && this.endMin == x.endMin;
    }
    /**
     * Combines the three fields with the usual 31 multiplier, so equal windows hash alike.
     */
    @Override public int hashCode() {
        int h = Integer.hashCode(weekday);
        h = 31 * h + Integer.hashCode(startMin);
        return 31 * h + Integer.hashCode(endMin);
    }
    @Override public String toString() {
        return "Window(weekday=" + weekday + ", startMin=" + startMin + ", endMin=" + endMin + ")";
    }
}
