/*
 * Forwards hasNext and next to the Enumeration held by its EnumerationIterable. It keeps no
 * position of its own, so advancing it advances the shared Enumeration, and removal is
 * unsupported.
 */
package com.elrorio.util;

import java.util.Iterator;

/**
 * Iterator for an {@link EnumerationIterable}, which iterates through a {@link java.util.Enumeration}.
 */
class EnumerationIterator implements Iterator {

    final EnumerationIterable source;

    EnumerationIterator(EnumerationIterable source) {
        this.source = source;
    }

    @Override
    public boolean hasNext() {
        return EnumerationIterable.getEnumeration(this.source).hasMoreElements();
    }

    @Override
    public Object next() {
        // Past the end, the exception comes from the Enumeration's own nextElement.
        return EnumerationIterable.getEnumeration(this.source).nextElement();
    }

    @Override
    public void remove() {
        throw new UnsupportedOperationException();
    }
}
