/*
 * Static helper that filters an Enumeration lazily by adapting it with asIterator and wrapping it
 * in FilteredIterator.
 */
package com.elrorio.util.collection;

import com.elrorio.util.functional.Predicate;

import java.util.Enumeration;
import java.util.Iterator;

public class Filters {

    public static <T> Iterator<T> filter(Enumeration<T> enumeration, Predicate<? super T> predicate) {
        return FilteredIterator.of(enumeration.asIterator(), predicate);
    }

    private Filters() {}
}
