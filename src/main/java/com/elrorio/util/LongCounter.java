package com.elrorio.util;

/**
 * The {@link SequenceCounter} under the name some callers use.
 */
public class LongCounter extends SequenceCounter {

    public LongCounter(long lower, long upper) {
        super(lower, upper);
    }
}
