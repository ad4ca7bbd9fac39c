/*
 * FIFO reader over a power-of-two long array: head indexes the oldest value, count is the number
 * held, and poll advances head through a mask so it wraps around.
 */
package app.util;

import java.util.NoSuchElementException;

/**
 * Fixed-capacity FIFO ring buffer of longs.
 */
public final class LongRingBuffer {
    public final long[] buffer;
    public final int mask;
    public int head;
    public int count;

    public LongRingBuffer() {
        // 15 + 1 is already a power of two, so capacity stays 16 and mask becomes 15.
        int capacity = 15 + 1;
        if (Integer.bitCount(capacity) != 1) {
            capacity = Integer.highestOneBit(capacity - 1) << 1;
        }
        buffer = new long[capacity];
        mask = capacity - 1;
        head = 0;
        count = 0;
    }

    public long poll() {
        if (count == 0) {
            throw new NoSuchElementException();
        }
        long value = buffer[head];
        // Wraps through the mask: head 15 becomes (15 + 1) & 15 = 0.
        head = (head + 1) & mask;
        count--;
        return value;
    }
}
