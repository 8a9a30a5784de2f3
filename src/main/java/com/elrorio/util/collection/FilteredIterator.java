/*
 * Lazily yields only the source items that pass the predicate, reading ahead by at most one match.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Predicate;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class FilteredIterator<T> implements Iterator<T> {

    private final Iterator<T> source;
    private final Predicate<? super T> predicate;
    private T pending;
    private boolean hasPending;

    public static <T> Iterator<T> of(Iterator<T> source, Predicate<? super T> predicate) {
        return new FilteredIterator<>(source, predicate);
    }

    public FilteredIterator(Iterator<T> source, Predicate<? super T> predicate) {
        this.source = source;
        this.predicate = predicate;
    }

    @Override
    public boolean hasNext() {
        // Pulls source items until one passes; repeated calls without a next in between read
        // nothing more.
        while (!hasPending && source.hasNext()) {
            T item = source.next();
            if (predicate.test(item)) {
                pending = item;
                // A separate flag, rather than a null check, lets an accepted null item still be
                // returned.
                hasPending = true;
            }
        }
        return hasPending;
    }

    @Override
    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        hasPending = false;
        T item = pending;
        // Drops the reference so the iterator does not keep the returned item reachable.
        pending = null;
        return item;
    }

}
