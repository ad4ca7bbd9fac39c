package app.classroom.network;

import java.util.Comparator;

/** Orders (start, end) ranges by their start, where null sorts first. */
public final class FirstIntComparator implements Comparator<kotlin.Pair> {
    @Override
    public int compare(kotlin.Pair a, kotlin.Pair b) {
        Integer fa = (Integer) a.getFirst();
        Integer fb = (Integer) b.getFirst();
        // The reference check covers both being null. Equal non-null values that are distinct
        // objects fall through to compareTo, which returns 0.
        if (fa == fb) return 0;
        if (fa == null) return -1;
        if (fb == null) return 1;
        return fa.compareTo(fb);
    }
}
