package com.elrorio.util.functional;

/**
 * Predicate accepting every argument; neutral element for and.
 */
public class TruePredicate<T> extends Predicate<T> {


    @Override
    public boolean test(T argument) {
        return true;
    }
}
