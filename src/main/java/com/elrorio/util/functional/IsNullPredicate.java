package com.elrorio.util.functional;

/**
 * True only for a null argument; create infers the type.
 */
public class IsNullPredicate<V> extends Predicate<V> {

    public static <T> Predicate<T> create() {
        return new IsNullPredicate<T>();
    }

    @Override
    public boolean test(V argument) {
        return argument == null;
    }
}
