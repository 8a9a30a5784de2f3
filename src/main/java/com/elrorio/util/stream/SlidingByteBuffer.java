/*
 * Ring of bytes where push appends at the back and take removes from the front, both wrapping
 * modulo the capacity.
 */
package com.elrorio.util.stream;

/**
 * A fixed-size first-in first-out byte window, compared against a pattern.
 */
class SlidingByteBuffer {

    private final byte[] items;
    private int start;
    private int size;

    SlidingByteBuffer(int capacity) {
        items = new byte[capacity];
    }

    /**
     * Does no bounds check, so callers must test isFull before pushing.
     */
    void push(int b) {
        items[(start + size) % items.length] = (byte) b;
        size++;
    }

    int take() {
        // Masking returns a value from 0 to 255, so byte 0xFF comes back as 255 rather than -1.
        int b = items[start] & 0xFF;
        start = (start + 1) % items.length;
        size--;
        return b;
    }

    boolean matches(byte[] pattern) {
        // Only a window exactly as long as the pattern can match, compared from the oldest byte.
        if (pattern.length != size) return false;
        for (int i = 0; i < size; i++) {
            if (items[(start + i) % items.length] != pattern[i]) return false;
        }
        return true;
    }

    void clear() {
        start = 0;
        size = 0;
    }

    boolean isFull() {
        return size == items.length;
    }

    boolean isEmpty() {
        return size == 0;
    }

}
