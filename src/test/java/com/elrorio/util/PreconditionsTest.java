/*
 * Checks that ProxyConfig, Timeout and ListCursor reject bad arguments with specific exception
 * types, that the Preconditions helpers throw or return their value, and that SequenceCounter
 * wraps past its upper bound.
 */
package com.elrorio.util;

import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PreconditionsTest {

    @Test
    void failedPreconditionsStopTheConstructorsThatCheckThem() {
        assertThrows(IllegalArgumentException.class, () -> new ProxyConfig(-1, TimeUnit.SECONDS));
        assertThrows(NullPointerException.class, () -> new ProxyConfig(1, null));
        assertThrows(IllegalArgumentException.class, () -> new Timeout(-5));
        // In a two-element list, index 2 is one past the last valid index.
        assertThrows(IndexOutOfBoundsException.class, () -> new ListCursor<>(Arrays.asList("a", "b")).setCursor(2));
        assertThrows(IllegalStateException.class, () -> Preconditions.checkState(false, "state"));
        assertEquals("ok", Preconditions.checkNotNull("ok"));
    }

    @Test
    void sequenceCounterWrapsAround() {
        // Counting runs from 1 through 3 inclusive, so the fourth call wraps back to 1.
        SequenceCounter counter = new SequenceCounter(1, 3);
        long[] values = {counter.getAndAdvance(), counter.getAndAdvance(), counter.getAndAdvance(), counter.getAndAdvance()};
        assertEquals("[1, 2, 3, 1]", Arrays.toString(values));
    }
}
