package com.elrorio.util.collection;

/**
 * Walks a ring buffer's items oldest first: from the write position to the end, then from the start, once wrapped.
 */
class LongCircularBufferIterator implements LongIterator {

    private final long[] items;
    private final int start;
    private final int size;
    private int taken;

    /**
     * count is the write position. Example: with 4 items and count 1, wrapped visits indices 1, 2,
     * 3, 0; unwrapped visits index 0 only.
     */
    LongCircularBufferIterator(long[] items, int count, boolean wrapped) {
        this.items = items;
        this.start = wrapped ? count : 0;
        this.size = wrapped ? items.length : count;
    }

    @Override
    public boolean hasNext() {
        return taken < size;
    }

    @Override
    public long next() {
        if (taken >= size) throw new java.util.NoSuchElementException();
        return items[(start + taken++) % items.length];
    }

}
