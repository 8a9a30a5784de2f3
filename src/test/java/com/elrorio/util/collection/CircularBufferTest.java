/*
 * Checks that CircularBuffer keeps at most its capacity of items, iterates from oldest to newest,
 * evicts the oldest item when full, and empties on clear. It checks the same eviction with
 * LongCircularBuffer and its LongIterator.
 */
package com.elrorio.util.collection;

import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CircularBufferTest {

    @Test
    void wrapAroundKeepsTheNewestOldestFirst() {
        CircularBuffer<String> buffer = new CircularBuffer<>(3);
        buffer.add("a");
        buffer.add("b");
        assertEquals(List.of("a", "b"), toList(buffer));
        assertEquals(2, buffer.size());
        buffer.add("c");
        // With capacity 3, adding "d" and "e" to the full buffer evicts "a" and then "b".
        buffer.add("d");
        buffer.add("e");
        assertEquals(3, buffer.size());
        assertEquals(List.of("c", "d", "e"), toList(buffer));
        buffer.clear();
        assertTrue(buffer.isEmpty());

        LongCircularBuffer longs = new LongCircularBuffer(2);
        // Adding 1 through 5 to a capacity-2 buffer leaves only 4 and 5.
        for (long v = 1; v <= 5; v++) longs.add(v);
        LongIterator it = longs.iterator();
        assertEquals(4L, it.next());
        assertEquals(5L, it.next());
        assertFalse(it.hasNext());
    }

    /**
     * Copies the items in iteration order so that the order can be compared.
     */
    private static List<String> toList(Iterable<String> items) {
        List<String> list = new ArrayList<>();
        items.forEach(list::add);
        return list;
    }
}
