/*
 * Iterator contract over primitive longs, with no boxing of values.
 */
package com.elrorio.util.collection;

public interface LongIterator {

    boolean hasNext();

    long next();

}
