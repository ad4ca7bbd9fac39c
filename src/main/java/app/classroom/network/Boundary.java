/*
 * Immutable value pairing a boundary type, a local date-time and the class window it comes from.
 * The scheduler builds one for each future start or end and keeps the earliest to arm its alarm.
 */
package app.classroom.network;

import java.time.LocalDateTime;

/** A class-window boundary: its type, when it occurs and the window it belongs to. */
public final class Boundary {
    public final BoundaryType type;
    public final LocalDateTime at;
    public final ClassWindow window;

    public Boundary(BoundaryType type, LocalDateTime at, ClassWindow window) {
        this.type = type;
        this.at = at;
        this.window = window;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Boundary)) return false;
        Boundary that = (Boundary) o;
        return this.type == that.type
                && this.at.equals(that.at)
                && this.window.equals(that.window);
    }

    @Override
    public int hashCode() {
        // All three fields must be non-null, or equals and hashCode throw NullPointerException.
        int h = type.hashCode();
        h = 31 * h + at.hashCode();
        h = 31 * h + window.hashCode();
        return h;
    }

    @Override
    public String toString() {
        return "Boundary(type=" + type + ", at=" + at + ", window=" + window + ")";
    }
}
