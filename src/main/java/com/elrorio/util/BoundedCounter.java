/*
 * Counts upward from zero toward a fixed non-negative capacity and clamps every advance so the
 * count never passes the capacity. increment and advance share one clamping path and return the
 * counter for chaining, and reset sets the count back to zero. getRemaining and isFull both read
 * the same capacity and count fields.
 */
package com.elrorio.util;

/**
 * Increments a value, limited by a given maximum.
 */
public class BoundedCounter {

    private final long capacity;
    private long count;

    public BoundedCounter(long capacity) {
        // A negative capacity is checked against zero here, before the field is assigned.
        Preconditions.checkAtLeast(capacity, 0L, labels[3]);
        this.capacity = capacity;
    }

    public long getCapacity() {
        return this.capacity;
    }

    public long getCount() {
        return this.count;
    }

    public long getRemaining() {
        return this.capacity - this.count;
    }

    public BoundedCounter increment() {
        return this.advance(1L);
    }

    public BoundedCounter advance(long count) {
        // Negative steps are checked against zero, so the count only goes down through reset.
        Preconditions.checkAtLeast(count, 0L, labels[0]);
        // Clamps the step to what is left: with capacity 10 and count 8, advance(5) adds only 2,
        // leaving the count at 10.
        long amount = Math.min(this.getRemaining(), count);
        this.count += amount;
        return this;
    }

    public BoundedCounter reset() {
        this.count = 0L;
        return this;
    }

    public boolean isFull() {
        long capacity = this.capacity;
        long count = this.count;
        // Three-way comparison of capacity against count: -1, 0 or 1.
        int result = capacity < count ? -1 : (capacity == count ? 0 : 1);
        if (Preconditions.mode == 0) {
            // In mode 0 the result becomes 1 exactly when capacity <= count, that is, when the
            // counter is full.
            result = result <= 0 ? 1 : 0;
        }

        return (result & 1) != 0;
    }

    private static final String[] labels;

    // Restores the masked labels used in messages and by toString.
    static {
        String[] encoded = {"", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int index = 0; index < encoded.length; index++) {
            char[] chars = encoded[index].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 82;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 69;
                        break;
                    case 3:
                        key = 16;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[index] = new String(chars).intern();
        }
        labels = decoded;
    }

    @Override
    public String toString() {
        return labels[2] + this.capacity + labels[1] + this.count + '}';
    }
}
