/*
 * Consumer that adds each accepted value to a wrapped collection, which getCollection exposes for
 * reading the results. The factories supply either an insertion-ordered list or an
 * insertion-ordered set that drops duplicates.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Consumer;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.LinkedList;

public class CollectionSink<T> extends Consumer<T>
{
    private final Collection<T> collection;

    public static <T> CollectionSink<T> newListSink() {
        return new CollectionSink(new LinkedList());
    }

    public static <T> CollectionSink<T> newSetSink() {
        return new CollectionSink(new LinkedHashSet());
    }

    public CollectionSink(Collection<T> collection) {
        this.collection = collection;
    }

    @Override
    public void accept(T value)
    {
        // Duplicate handling follows the wrapped collection's add: the set sink keeps only the
        // first of two equal values.
        this.collection.add(value);
    }

    public Collection<T> getCollection() {
        return this.collection;
    }
}
