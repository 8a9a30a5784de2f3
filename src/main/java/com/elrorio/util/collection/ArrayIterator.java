/*
 * Walks an array from index 0 to its end, holding the array itself rather than a copy, so writes
 * made before an index is reached show up; next past the end throws NoSuchElementException.
 */
package com.elrorio.util.collection;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class ArrayIterator<T> implements Iterator<T> {

    private final T[] items;
    private int index;

    public static <T> Iterator<T> of(T[] items) {
        return new ArrayIterator<>(items);
    }

    public ArrayIterator(T[] items) {
        this.items = items;
    }

    @Override
    public boolean hasNext() {
        return index < items.length;
    }

    @Override
    public T next() {
        if (index >= items.length) throw new NoSuchElementException();
        return items[index++];
    }

}
