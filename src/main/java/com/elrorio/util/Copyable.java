package com.elrorio.util;

/**
 * Makes a copy of itself.
 */
public interface Copyable<T> {

    /**
     * Implementations decide how deep the copy goes.
     */
    T copy();
}
