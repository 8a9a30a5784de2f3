/*
 * Iterator contract over primitive ints, with no boxing of values.
 */
package com.elrorio.util.collection;

public interface IntIterator {

    boolean hasNext();

    int next();

}
