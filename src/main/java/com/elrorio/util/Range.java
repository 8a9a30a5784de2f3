/*
 * A mutable cursor that starts at lower and moves one step at a time within [lower, upper],
 * wrapping to the other end or throwing IllegalStateException when it would leave the range.
 */
package com.elrorio.util;

import java.io.Serializable;

/**
 * A position between a lower and an upper bound (inclusive) that wraps around at the bounds if asked.
 */
class Range implements Serializable {

    private final long lower;
    private final long upper;
    private final boolean wrap;
    private long current;

    Range(long lower, long upper, boolean wrap) {
        Preconditions.checkArgument(lower <= upper, null);
        this.lower = lower;
        this.upper = upper;
        this.wrap = wrap;
        this.current = lower;
    }

    long getLower() {
        return lower;
    }

    long getUpper() {
        return upper;
    }

    long current() {
        return current;
    }

    void advance() {
        // Example for [1..3] with wrap: 1, 2, 3, then back to 1; the current < upper test also
        // keeps current++ from overflowing at Long.MAX_VALUE.
        if (current < upper) {
            current++;
        } else if (wrap) {
            current = lower;
        } else {
            throw new IllegalStateException();
        }
    }

    void retreat() {
        if (current > lower) {
            current--;
        } else if (wrap) {
            current = upper;
        } else {
            throw new IllegalStateException();
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Range range = (Range) o;
        return lower == range.lower && upper == range.upper && wrap == range.wrap && current == range.current;
    }

    @Override
    public int hashCode() {
        // Only the fixed bounds feed the hash, so it stays the same as current moves, and objects
        // equal under equals still share a hash.
        return Long.hashCode(lower) * 31 + Long.hashCode(upper);
    }

    @Override
    public String toString() {
        return "[" + lower + ".." + upper + "] " + current;
    }
}
