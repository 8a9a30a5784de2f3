package com.elrorio.util;

/**
 * Units of {@link Duration}, with their factor to the base unit (milliseconds).
 */
public enum DurationUnit {
    MILLISECONDS(1L),
    SECONDS(1000L),
    MINUTES(60000L),
    HOURS(3600000L);

    /**
     * This is milliseconds per unit, so 2 MINUTES is 2 × 60000 = 120000 ms.
     */
    public final long factor;

    DurationUnit(long factor) {
        this.factor = factor;
    }
}
