/*
 * Hands out positions from a bounded Range one at a time, moving forward with getAndAdvance or
 * backward with getAndRetreat. Both return the position held before the move. Both are
 * synchronized, so the read and the move happen as one step against other such calls on the same
 * counter.
 */
package com.elrorio.util;

import java.io.Serializable;

public class SequenceCounter implements Serializable {

    private Range range;

    public SequenceCounter(long lower, long upper) {
        this.range = new Range(lower, upper, true);
    }

    /**
     * Copies only the bounds, not the other counter's current position.
     */
    public SequenceCounter(SequenceCounter counter) {
        this(counter.getLower(), counter.getUpper());
    }

    public long getLower() {
        return range.getLower();
    }

    public long getUpper() {
        return range.getUpper();
    }

    public synchronized long getAndAdvance() {
        long rc = range.current();
        range.advance();
        return rc;
    }

    public synchronized long getAndRetreat() {
        long rc = range.current();
        range.retreat();
        return rc;
    }

    public boolean equals(Object o) {
        if (this == o)
            return true;

        if (o == null || getClass() != o.getClass())
            return false;

        SequenceCounter that = (SequenceCounter) o;
        return range.equals(that.range);

    }

    public int hashCode() {
        return range.hashCode();
    }

    public String toString() {
        return range.toString();
    }

}
