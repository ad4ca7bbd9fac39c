/*
 * Append-only list of longs backed by an array that starts at 32 slots and doubles when full; get
 * checks the index against size, not the array length.
 */
package app.util;

import java.util.Arrays;

/**
 * Minimal growable list of primitive longs.
 */
public final class LongArrayList {
    public long[] elements;
    public int size;

    public LongArrayList() {
        elements = new long[32];
        size = 0;
    }

    public void add(long value) {
        if (size == elements.length) {
            // Example: with 32 elements stored, the 33rd add copies them into a 64-slot array.
            elements = Arrays.copyOf(elements, size * 2);
        }
        elements[size++] = value;
    }

    public long get(int index) {
        if (index >= 0 && index < size) {
            return elements[index];
        }
        Bounds.fail(index, size, ", size is ", "Invalid index ");
        return 0L;
    }
}
