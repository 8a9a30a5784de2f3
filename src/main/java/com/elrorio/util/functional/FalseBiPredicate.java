package com.elrorio.util.functional;

/**
 * Bi-predicate rejecting every pair; neutral element for or.
 */
public class FalseBiPredicate<T, U> extends BiPredicate<T, U> {

    @Override
    public boolean test(T left, U right) {
        return false;
    }
}
