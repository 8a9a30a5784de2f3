/*
 * Static map overloads for an Iterator, an Enumeration or an array, all routed to MappedIterator,
 * with the Enumeration adapted by asIterator and the array by ArrayIterator, so mapping happens
 * lazily as items are taken.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Function;

import java.util.Enumeration;
import java.util.Iterator;

public class Mappings {

    public static <T, R> Iterator<R> map(Iterator<T> iterator, Function<? super T, ? extends R> mapper) {
        return MappedIterator.of(iterator, mapper);
    }

    public static <T, R> Iterator<R> map(Enumeration<T> enumeration, Function<? super T, ? extends R> mapper) {
        return MappedIterator.of(enumeration.asIterator(), mapper);
    }

    public static <T, R> Iterator<R> map(T[] items, Function<? super T, ? extends R> mapper) {
        return MappedIterator.of(ArrayIterator.of(items), mapper);
    }

    private Mappings() {}
}
