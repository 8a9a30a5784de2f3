package com.elrorio.util.functional;

/**
 * Returns its argument cast unchecked to R; create infers both types.
 */
public class IdentityFunction<V, R> extends Function<V, R> {

    public static <V, R> Function<V, R> create() {
        return new IdentityFunction<V, R>();
    }

    @Override
    public R apply(V argument) {
        return (R) argument;
    }
}
