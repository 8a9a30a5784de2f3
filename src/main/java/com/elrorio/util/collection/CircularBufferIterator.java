package com.elrorio.util.collection;

import java.util.Iterator;

/**
 * Walks a ring buffer's items oldest first: from the write position to the end, then from the start, once wrapped.
 */
class CircularBufferIterator<T> implements Iterator<T> {

    private final T[] items;
    private final int start;
    private final int size;
    private int taken;

    /**
     * count is the write position. Example: with 4 items and count 1, wrapped visits indices 1, 2,
     * 3, 0; unwrapped visits index 0 only.
     */
    CircularBufferIterator(T[] items, int count, boolean wrapped) {
        this.items = items;
        this.start = wrapped ? count : 0;
        this.size = wrapped ? items.length : count;
    }

    @Override
    public boolean hasNext() {
        return taken < size;
    }

    @Override
    public T next() {
        if (taken >= size) throw new java.util.NoSuchElementException();
        return items[(start + taken++) % items.length];
    }

}
