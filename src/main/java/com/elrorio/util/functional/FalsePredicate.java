package com.elrorio.util.functional;

/**
 * Predicate rejecting every argument; neutral element for or.
 */
public class FalsePredicate<T> extends Predicate<T> {

    @Override
    public boolean test(T argument) {
        return false;
    }
}
