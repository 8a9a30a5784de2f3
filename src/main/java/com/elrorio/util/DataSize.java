/*
 * Immutable byte count; a negative value throws IllegalArgumentException with no message.
 */
package com.elrorio.util;

/**
 * A size in bytes.
 */
public class DataSize {

    private final long value;

    public DataSize(long value) {
        Preconditions.checkAtLeast(value, 0L, null);
        this.value = value;
    }

    public long value() {
        return value;
    }
}
